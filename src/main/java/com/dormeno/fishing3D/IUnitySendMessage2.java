/*
 * Declares one callback taking a target string and a message object, same signature.
 */
package com.dormeno.fishing3D;

public interface IUnitySendMessage2 {
    public void OnSendMessage(String target, Object Msg);
}
