/*
 * Holds an id, a url and an optional protocol, with flags for redirect and rewrite. The two
 * shorter constructors default to a forward with rewrite on, and the first one leaves protocol
 * null.
 */
package ejw;

class UrlData {

  private String id;
  private String protocol;
  private String url;
  private boolean isRedirect;
  private boolean isRewrite;

  UrlData(String id, String url) {
    this.id = id;
    this.url = url;
    this.isRewrite = true;
  }

  UrlData(String id, String protocol, String url) {
    this.id = id;
    this.protocol = protocol;
    this.url = url;
    this.isRewrite = true;
  }

  UrlData(String id, String protocol, String url, boolean isRedirect, boolean isRewrite) {
    this.id = id;
    this.protocol = protocol;
    this.url = url;
    this.isRedirect = isRedirect;
    this.isRewrite = isRewrite;
  }

  String getId() {
    return id;
  }

  String getProtocol() {
    return protocol;
  }

  String getUrl() {
    return url;
  }

  /**
   * Forward and redirect are the two outcomes of one flag: anything that is not a redirect counts
   * as a forward.
   */
  boolean isForward() {
    return !isRedirect;
  }

  boolean isRedirect() {
    return isRedirect;
  }

  boolean isRewrite() {
    return isRewrite;
  }

}
