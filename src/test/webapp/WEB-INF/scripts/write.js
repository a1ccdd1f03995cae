// writes the response itself
serverInterface.getServletResponse().getWriter().print(greeting + " from a script");
"noForwarding";
