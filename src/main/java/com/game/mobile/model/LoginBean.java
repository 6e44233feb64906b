/*
 * Login or register answer: the common fields plus the logged-in user.
 */
package com.game.mobile.model;

public class LoginBean extends CommonBean {
    private UserBean user;

    public UserBean getUser() {
        return user;
    }

    /**
     * Static nested, so it holds no reference to a LoginBean and can be built on its own.
     */
    public static class UserBean {
        private String uid;
        private String token;
        private String adult;
        private boolean first_login;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getAdult() {
            return adult;
        }

        /**
         * adult is the only field with a setter, so it can be changed after the answer is read.
         */
        public void setAdult(String adult) {
            this.adult = adult;
        }

        public boolean isFirst_login() {
            return first_login;
        }
    }
}
