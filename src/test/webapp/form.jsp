<%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<h1>Register</h1>
<p>${ejwApplicationMessage}</p>
<form method="post" action="${pageContext.request.contextPath}/app/register">
  Name <input name="name"> Age <input name="age"> Email <input name="email">
  <input type="submit" value="Register">
</form>
<h1>Upload</h1>
<form method="post" enctype="multipart/form-data" action="${pageContext.request.contextPath}/app/forms/upload">
  Title <input name="title"> File <input type="file" name="file">
  <input type="submit" value="Upload">
</form>
</body></html>
