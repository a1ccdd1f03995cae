<%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<h1>Contact</h1>
<p>${ejwApplicationMessage}</p>
<form method="post" action="${pageContext.request.contextPath}/app/contact">
  <input type="hidden" name="emailTo" value="webmaster@example.com">
  <input type="hidden" name="emailToName" value="Webmaster">
  <input type="hidden" name="emailForward" value="/index.jsp">
  <input type="hidden" name="emailErrorTo" value="/contact.jsp">
  Name <input name="emailFromName" value="${emailFormData.emailFromName}">
  Email <input name="emailFrom" value="${emailFormData.emailFrom}">
  Subject <input name="emailSubject" value="${emailFormData.emailSubject}">
  Message <textarea name="emailMessage">${emailFormData.emailMessage}</textarea>
  <input type="submit" value="Send">
</form>
</body></html>
