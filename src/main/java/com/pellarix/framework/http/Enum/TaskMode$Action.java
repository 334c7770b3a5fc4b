package com.pellarix.framework.http.Enum;

/**
 * Explicit codes via getValue(): FALSE 0, TRUE 1, kept apart from ordinal.
 */
public enum TaskMode$Action {
        FALSE(0),TRUE(1);
        private int value=0;
        private TaskMode$Action(int value){
            this.value=value;
        }

        public int getValue() {
            return value;
        }
    }
