package com.garbefen.topflowengine.entity;

/**
 * An error as the engine reports it: a code and its text. ErrorCodeMapper also answers with one,
 * its errorCode then telling what to do (1 report, 0 restart).
 */
public class ErrorMessage {

    public int errorCode;
    public String errorMessage;

    /**
     * Leaves errorMessage null, so a listener that prints the text gets "null".
     */
    public ErrorMessage(int errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorMessage(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
