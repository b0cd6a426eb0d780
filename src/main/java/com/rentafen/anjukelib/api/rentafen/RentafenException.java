/*
 * Checked exception thrown by RentafenApi.checkReply; its message carries the rejected reply.
 */
package com.rentafen.anjukelib.api.rentafen;

/**
 * 接口没有给出可用的应答（不是 JSON 对象）
 */
public class RentafenException extends Exception {

    public RentafenException(String message) {
        super(message);
    }
}
