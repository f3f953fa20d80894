/*
 * Holds a URL string and two text blocks of the same shape. Each block carries content plus a list
 * of highlight entries, and each entry pairs a colour string with a match string. All three
 * classes are Serializable and are plain holders with no logic.
 */
package com.telvadex.asmoonlivecom.bean;

import java.io.Serializable;
import java.util.List;

public class Customer implements Serializable{

    private String customer_url;
    /**
     * Both fields share the CustomerTxt type, so either can be read or replaced the same way; each
     * is null until its setter runs.
     */
    private CustomerTxt android_1;
    private CustomerTxt android_2;

    public CustomerTxt getAndroid_1() {
        return android_1;
    }

    public CustomerTxt getAndroid_2() {
        return android_2;
    }

    public String getCustomer_url() {
        return customer_url;
    }

    public void setAndroid_1(CustomerTxt android_1) {
        this.android_1 = android_1;
    }

    public void setAndroid_2(CustomerTxt android_2) {
        this.android_2 = android_2;
    }

    public void setCustomer_url(String customer_url) {
        this.customer_url = customer_url;
    }


    /**
     * Static nested class, so it can be created without a Customer instance and serializes on its
     * own.
     */
    public static class CustomerTxt implements Serializable{

        private String content;
        /**
         * Null until set; setHighlight stores the given list reference as it is.
         */
        private List<Highlight> highlight;

        public String getContent() {
            return content;
        }

        /**
         * Returns the stored list itself, so changes a caller makes to it show up in this object.
         */
        public List<Highlight> getHighlight() {
            return highlight;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setHighlight(List<Highlight> highlight) {
            this.highlight = highlight;
        }

        /**
         * One highlight entry: two strings, color and match, with no checks on either.
         */
        public static class Highlight implements Serializable {

            private String color;
            private String match;

            public String getColor() {
                return color;
            }

            public String getMatch() {
                return match;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public void setMatch(String match) {
                this.match = match;
            }
        }
    }
}
