/*
 * Groups three enums whose constants each carry a fixed int code read through getValue; in all
 * three, the codes equal the declaration order.
 */
package com.pellarix.framework.http.Enum;

public class TaskMode {

    public enum Status {
        WAIT(0),DOWNLOADING(1),FINISH(2),FAILE(3);

        /**
         * The constructor always overwrites this 0, so FINISH, declared third, returns 2.
         */
        private int value=0;
        private Status(int value){
            this.value=value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Action {
        FALSE(0),TRUE(1);
        private int value=0;
        private Action(int value){
            this.value=value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Condition {
        WIFI(0),GPRS(1),ALL(2);

        private int value=0;
        private Condition(int value){
            this.value=value;
        }

        public int getValue() {
            return value;
        }
    }
}
