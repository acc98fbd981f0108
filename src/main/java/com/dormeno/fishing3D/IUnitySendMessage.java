/*
 * Declares a single callback that receives a target string and a message object.
 */
package com.dormeno.fishing3D;

public interface IUnitySendMessage {
    public void OnSendMessage(String target, Object Msg);
}
