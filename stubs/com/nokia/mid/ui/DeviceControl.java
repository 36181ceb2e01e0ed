package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl: the phone's backlight is a device this host does
 * not have, so setting it does nothing.
 */
public class DeviceControl {

  public static void setLights(int light, int level) {
  }
}
