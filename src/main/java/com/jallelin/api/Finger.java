/*
 * Wraps one shared GfpUtils instance in static calls for a fingerprint reader. An Open call
 * creates the instance and checks it with b(). The capture, detect, feature, template and match
 * calls then use that instance, and Close shuts it and its USB connection and clears it. Every
 * call that needs the instance returns 3 while it is null. On success these calls return 0, and
 * any result goes into element 0 of the array the caller passes. Power on and off is passed
 * straight to RskApi.
 */
package com.jallelin.api;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;

import com.wellcom.GfpUtils;

public class Finger
{
  /**
   * Null until an Open call and again after Close. Every method here reads this one field, so all
   * calls act on the most recently opened instance.
   */
  static GfpUtils mgfp = null;
  // Throws to break out of the Looper.loop() call in Open(Context)
  static Handler myHandler = new Handler()
  {
    @Override
    public void handleMessage(Message message)
    {
      super.handleMessage(message);
      throw new RuntimeException();
    }
  };
  
  public static int CaptureImage(Bitmap[] bitmaps, String[] qualities)
  {
    if (mgfp == null) {
      return 3;
    }
    // The status comes back in result[0] and the image in result[1] as a Base64 string, and only
    // status "0" counts as success. The quality is element 1 of what getImageQuality returns for
    // that image.
    String[] result = mgfp.captureImage(3);
    if (!result[0].equals("0")) {
      return 3;
    }
    String[] imageQuality = mgfp.getImageQuality(result[1]);
    // bitmaps and qualities need at least one element each. The bitmap is null when BitmapFactory
    // cannot decode the bytes as an image.
    bitmaps[0] = getFpBitmap(result[1]);
    qualities[0] = imageQuality[1];
    return 0;
  }
  
  public static int CaptureImageBase64(String[] images, String[] qualities)
  {
    if (mgfp == null) {
      return 3;
    }
    String[] result = mgfp.captureImage(3);
    if (!result[0].equals("0")) {
      return 3;
    }
    String[] imageQuality = mgfp.getImageQuality(result[1]);
    // Unlike CaptureImage, this returns the Base64 image string as is, without decoding it.
    images[0] = result[1];
    qualities[0] = imageQuality[1];
    return 0;
  }
  
  public static int Close()
  {
    if (mgfp != null)
    {
      mgfp.close();
      // After the device is closed, its USB connection field d is closed and cleared too. Close
      // returns 0 whether or not anything was open.
      UsbDeviceConnection connection = mgfp.d;
      if (connection != null)
      {
        connection.close();
        mgfp.d = null;
      }
      mgfp = null;
    }
    return 0;
  }
  
  public static int ClosePower()
  {
    return RskApi.FingerClosePower();
  }
  
  public static int Detect()
  {
    if (mgfp == null) {
      return 3;
    }
    String[] result = mgfp.fingerDetect();
    if (!result[0].equals("0")) {
      return 3;
    }
    // A status of "0" with any second value other than "1" also returns 3, the same code as a
    // failed call.
    if (!result[1].equals("1")) {
      return 3;
    }
    return 0;
  }
  
  public static int FeatureToTemplate(String feature1, String feature2, String feature3, String[] templates)
  {
    if (mgfp == null) {
      return 3;
    }
    if ((feature1 != null) && (feature2 != null))
    {
      // A null third feature reuses the second, so (f1, f2, null) is sent as (f1, f2, f2). A
      // failed merge returns 5, and a missing first or second feature returns 3.
      String[] result = mgfp.FeatureToTemplate(feature1, feature2, feature3 == null ? feature2 : feature3);
      if (!result[0].equals("0")) {
        return 5;
      }
      templates[0] = result[1];
      return 0;
    }
    return 3;
  }
  
  public static int GetFeature(String[] features)
  {
    if (mgfp == null) {
      return 3;
    }
    String[] result = mgfp.getFeature(3);
    if (!result[0].equals("0")) {
      return 3;
    }
    features[0] = result[1];
    return 0;
  }
  
  public static int Match(String first, String second, String[] scores)
  {
    if (mgfp == null) {
      return 3;
    }
    if ((first != null) && (second != null))
    {
      String[] result = mgfp.match(first, second, 3);
      // A nonzero device status is returned as is. A score below 5 returns 5 and leaves scores
      // untouched: "4" gives 5, while "60" stores "60" and returns 0. Non-numeric strings make
      // parseInt throw NumberFormatException.
      int code = Integer.parseInt(result[0]);
      if (code != 0) {
        return code;
      }
      if (Integer.parseInt(result[1]) < 5) {
        return 5;
      }
      scores[0] = result[1];
      return code;
    }
    return 3;
  }
  
  /**
   * If the first attempt fails on myHandler's thread, this runs Looper.loop() there. About 200 ms
   * later, the message to myHandler throws, the loop ends, and the exception is swallowed. Any
   * other thread just sleeps 200 ms. The device is then checked again.
   */
  public static int Open(Context context)
  {
    mgfp = new GfpUtils(context.getApplicationContext());
    if (mgfp.b() == 0) {
      return 0;
    }
    // myHandler was created with the looper of the thread that first initialized this class, so
    // this test tells whether Open is running on that thread.
    if (Looper.myLooper() != myHandler.getLooper()) {
      SystemClock.sleep(200L);
      return mgfp.b();
    }
    // Started before Looper.loop() blocks, this thread wakes after 200 ms and posts the message
    // whose handler throws.
    new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          Thread.sleep(200L);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
        Finger.myHandler.sendEmptyMessage(0);
      }
    }.start();
    try
    {
      Looper.loop();
    }
    catch (Exception e) {}
    if (mgfp.b() == 0) {
      return 0;
    }
    // When the recheck fails, a second b() call supplies the returned code.
    return mgfp.b();
  }
  
  public static int Open(Context context, FingerResult callback)
  {
    // The callback is stored on the instance before the check, so a device that is ready at once
    // reports 0 to it.
    GfpUtils utils = new GfpUtils(context.getApplicationContext());
    mgfp = utils;
    utils.e = callback;
    if (utils.b() == 0)
    {
      if (utils.e != null) {
        utils.e.onGetResult(0);
      }
      return 0;
    }
    // When the device is not ready, the receiver g is registered on the instance's b for USB
    // attach and permission broadcasts, and 0 is returned without waiting.
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
    filter.addAction("com.android.example.USB_PERMISSION");
    utils.b.registerReceiver(utils.g, filter);
    return 0;
  }
  
  public static int OpenPower()
  {
    return RskApi.FingerOpenPower();
  }
  
  public static int SetPacket(Context context, String packageName)
  {
    // Sends the package name as "AuthoryPackageName" with the cancel-dialog action and returns 0
    // without waiting for any reply.
    context.sendBroadcast(new Intent("com.android.USB.CANCEL_DIALOG_ACTION").putExtra("AuthoryPackageName", packageName));
    return 0;
  }
  
  public static byte[] decoderBase64(String data)
  {
    // Flag 0 is Base64.DEFAULT. Input that is not valid Base64 makes decode throw
    // IllegalArgumentException.
    return Base64.decode(data, 0);
  }
  
  public static String encodeBase64(byte[] bytes)
  {
    // With Base64.DEFAULT, long output is broken into lines.
    return Base64.encodeToString(bytes, 0);
  }
  
  private static Bitmap getFpBitmap(String data)
  {
    byte[] bytes = decoderBase64(data);
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
  }
  
  /**
   * Receives the code from the callback form of Open; a device that is ready at once reports 0
   * straight away.
   */
  public static abstract interface FingerResult
  {
    public abstract void onGetResult(int code);
  }
}
