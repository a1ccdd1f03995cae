<%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<h1>Error</h1>
<p>${ejwApplicationMessage}</p>
<p><a href="${pageContext.request.contextPath}/">Home</a></p>
</body></html>
