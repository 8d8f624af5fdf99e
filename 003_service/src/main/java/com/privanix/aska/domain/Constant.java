/*
 * Holder for shared constants, where MenuType gives menus value 1 and buttons value 2.
 */
package com.privanix.aska.domain;

public class Constant {

    /**
     * 菜单类型
     */
    public enum MenuType {
        MENU(1),
        BUTTON(2);

        private final int value;

        MenuType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
