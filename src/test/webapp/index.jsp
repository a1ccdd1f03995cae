<%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<h1>Home</h1>
<p>${ejwMessage.welcome}</p>
<p>${ejwApplicationMessage}</p>
<p>Links from the ejwUrl map: <a href="${ejwUrl.greeting}">${ejwUrl.greeting}</a> <a href="${ejwUrl.form}">${ejwUrl.form}</a></p>
<ul>
  <li><a href="app/hello">/app/hello</a>, <a href="app/hello/greet?name=Ann">/app/hello/greet</a>, <a href="app/hello/fail">/app/hello/fail</a></li>
  <li><a href="app/welcome">/app/welcome</a>, <a href="app/hi-there">/app/hi-there</a>, <a href="app/leave">/app/leave</a></li>
  <li><a href="form.jsp">Register and upload</a>, <a href="login.jsp">Log in</a>, <a href="app/admin">/app/admin</a>, <a href="app/members">/app/members</a>, <a href="app/account/logout">Log out</a></li>
  <li><a href="app/items/1">/app/items/1</a>, <a href="contact.jsp">Contact</a>, <a href="scripts/hello?name=Ann">/scripts/hello</a></li>
</ul>
</body></html>
