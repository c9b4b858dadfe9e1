/*
 * Holds one soft keyboard update and, when a() runs, sends a reset or the new text to the native
 * player, then signals closing if status is 1.
 */
package com.unity3d.player;

/**
 * Forwards the soft keyboard's input text and closing state to the native player.
 */
final class SoftInputTask extends UnityPlayer.c
{
  final UnityPlayer player;
  final boolean resetInput;
  final String inputString;
  final int status;
  
  SoftInputTask(UnityPlayer player, boolean resetInput, String inputString, int status)
  {
    player.super((byte)0);
    this.player = player;
    this.resetInput = resetInput;
    this.inputString = inputString;
    this.status = status;
  }
  
  @Override
  public final void a()
  {
    // A reset takes precedence over the text, and a null string with no reset sends nothing.
    if (resetInput)
    {
      UnityPlayer.access$10700(player);
    }
    else if (inputString != null)
    {
      player.nativeSetInputString(inputString);
    }
    if (status == 1) {
      player.nativeSoftInputClosed();
    }
  }
}
