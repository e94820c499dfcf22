/*
 * Checked exception for invalid search arguments, carrying only a message.
 */
package com.belbetra.mapapi.search.exception;

/**
 * 检索参数不合法
 */
public class IllegalSearchArgumentException extends Exception {

    public IllegalSearchArgumentException(String message) {
        super(message);
    }
}
