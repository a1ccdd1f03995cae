// variables: serverInterface and the request's configured parameters
serverInterface.setAttribute("greeting", greeting + " " + serverInterface.getParameter("name", "there"));
"success";
