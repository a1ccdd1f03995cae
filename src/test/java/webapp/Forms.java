/*
 * Shows the request turned into a Person bean with fillObject, that bean kept as the form object
 * "person", and a multipart upload. Each method writes its result into the reply and returns
 * NO_FORWARDING, so a test can compare the raw body.
 */
package webapp;

import ejw.RequestHandler;
import ejw.ServerInterface;
import ejw.ServerInterface.MultipartFormData;

import java.util.Arrays;

/**
 * Filling beans from the request, form objects in the session and file upload.
 */
public class Forms extends RequestHandler {

    /**
     * Bean with a String, an int, a boolean and a String[] property for fillObject to fill.
     */
    public static class Person {
        private String name;
        private int age;
        private boolean member;
        private String[] colors;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public boolean isMember() {
            return member;
        }

        public void setMember(boolean member) {
            this.member = member;
        }

        public String[] getColors() {
            return colors;
        }

        public void setColors(String[] colors) {
            this.colors = colors;
        }

        @Override
        public String toString() {
            // Prints the fields in order, e.g. name Ann, age 30, member true, colors red and blue
            // give "Ann 30 true [red, blue]".
            return name + " " + age + " " + member + " " + Arrays.toString(colors);
        }
    }

    public String fill(ServerInterface serverInterface) throws Exception {
        Person person = serverInterface.fillObject(new Person());
        // The two-argument getParameter gives "none" when no title is sent.
        serverInterface.getServletResponse().getWriter().print(person + " title=" + serverInterface.getParameter("title", "none")
                + " note=" + serverInterface.getParameter("note", true));
        return NO_FORWARDING;
    }

    public String remember(ServerInterface serverInterface) throws Exception {
        // Stores the filled bean under "person", then prints it the same way recall does.
        serverInterface.addFormObject("person", serverInterface.fillObject(new Person()));
        return recall(serverInterface);
    }

    // a request naming "person" in ejwFormName has refilled it from its parameters
    public String recall(ServerInterface serverInterface) throws Exception {
        // Fails with a NullPointerException if no form object named "person" is held.
        serverInterface.getServletResponse().getWriter().print(serverInterface.getFormObject("person").toString());
        return NO_FORWARDING;
    }

    public String upload(ServerInterface serverInterface) throws Exception {
        MultipartFormData file = serverInterface.getMultipartFormData("file");
        // Prints title, file name, size, content, stored path and the tag values, one per line, so
        // a test can check each part.
        serverInterface.getServletResponse().getWriter().print(serverInterface.getParameter("title") + "\n" + file.getName() + "\n" + file.getSize()
                + "\n" + file.getString() + "\n" + file.getStoredLocation().getAbsolutePath() + "\n" + Arrays.toString(serverInterface.getParameters("tag")));
        return NO_FORWARDING;
    }
}
