<%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<h1>Login</h1>
<p>${ejwApplicationMessage}</p>
<form method="post" action="${pageContext.request.contextPath}/app/account/login">
  User <input name="user"> Role <select name="role"><option>admin</option><option>member</option></select>
  <input type="submit" value="Log in">
</form>
</body></html>
