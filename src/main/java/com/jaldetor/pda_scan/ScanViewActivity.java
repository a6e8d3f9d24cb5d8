/*
 * Shows a scan screen built around a ScanFragment and turns a picked file into a result for the
 * caller. onCreate puts the fragment in place with resultHandler, wires the camera layout to the
 * torch toggle and the album and file layouts to ScanViewClickListener, and prepares the light
 * sensor listener. onResume registers that listener when a light sensor exists and onPause
 * unregisters it, so sensor updates arrive only while the screen is in the foreground. A result
 * with request code 101 has its uri resolved to a file path, which is sent back inside
 * "secondBundle". Back finishes the screen with a result_type of 2.
 */
package com.jaldetor.pda_scan;

import callbacks.ResultHandler;

import pda.scan.LightSensorListener;
import pda.scan.MediaFileUtils;
import pda.scan.ScanPlugin;
import pda.scan.ScanViewClickListener;
import pda.scan.TorchToggleListener;

import scanner.ScanFragment;

import android.content.ContentUris;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.BaseActivity;

public class ScanViewActivity
  extends BaseActivity
{
  /**
   * Whether the torch is on: TorchToggleListener switches it, and while it is set the light
   * listener keeps the torch button shown.
   */
  public static boolean torchOn;
  public LinearLayout cameraLayout;
  public LinearLayout albumLayout;
  public LinearLayout fileLayout;
  /**
   * Handed to the ScanFragment in onCreate before the transaction commits, so the fragment already
   * holds it when it is created.
   */
  public final ResultHandler resultHandler = new ResultHandler(8, this);
  /**
   * Created in onCreate and bound to the light sensor only between onResume and onPause.
   */
  public LightSensorListener lightListener;
  public Sensor lightSensor;
  public SensorManager sensorManager;
  /**
   * onActivityResult acts only on results that carry this code; any other code goes to super
   * alone.
   */
  public final int requestCode = 101;
  
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // resultCode is not checked, and a matching result with no Intent does nothing, so the
    // activity stays open.
    if ((requestCode == this.requestCode) && (data != null))
    {
      Uri uri = data.getData();
      Uri contentUri = null;
      // Stays null when no branch below matches, and the reply still carries it in that case.
      String path = null;
      // Resolve the picked document or content uri to a file path
      if (uri != null) {
        if (DocumentsContract.isDocumentUri(this, uri))
        {
          if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
          {
            // An id such as "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg", giving
            // the external storage root plus "/DCIM/a.jpg". Ids for any other volume leave path
            // null.
            String[] parts = DocumentsContract.getDocumentId(uri).split(":");
            if ("primary".equalsIgnoreCase(parts[0])) {
              path = Environment.getExternalStorageDirectory() + "/" + parts[1];
            }
          }
          else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()))
          {
            String documentId = DocumentsContract.getDocumentId(uri);
            // A numeric document id is appended to the public downloads uri. A "raw:" id holds the
            // file path itself; any other id is resolved through the picked uri.
            if (documentId.startsWith("raw:")) {
              path = documentId.substring(4);
            } else if (!TextUtils.isDigitsOnly(documentId)) {
              path = MediaFileUtils.getPathFromUri(this, uri, null, null);
            } else {
              Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
              path = MediaFileUtils.getPathFromUri(this, downloadUri, null, null);
            }
          }
          else if ("com.android.providers.media.documents".equals(uri.getAuthority()))
          {
            // An id such as "image:17" selects the images table, queried with "_id=?" and "17". A
            // type other than image, video or audio leaves contentUri null when the query runs.
            String[] parts = DocumentsContract.getDocumentId(uri).split(":");
            String type = parts[0];
            if ("image".equals(type)) {
              contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
              contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
              contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            path = MediaFileUtils.getPathFromUri(this, contentUri, "_id=?", new String[] { parts[1] });
          }
        }
        else if ("content".equalsIgnoreCase(uri.getScheme()))
        {
          // Uris from this authority are not queried; their last path segment is taken as the
          // path.
          if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
            path = uri.getLastPathSegment();
          } else {
            path = MediaFileUtils.getPathFromUri(this, uri, null, null);
          }
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
          // A file uri already carries the path.
          path = uri.getPath();
        }
      }
      // The reply is built even when path is null, so the caller has to handle a missing "path"
      // value inside "secondBundle".
      Intent result = new Intent();
      result.setClass(this, ScanPlugin.class);
      Bundle bundle = new Bundle();
      bundle.putString("path", path);
      result.putExtra("secondBundle", bundle);
      setResult(RESULT_OK, result);
      finish();
    }
  }
  
  @Override
  public final void onBackPressed()
  {
    Intent intent = new Intent();
    Bundle extras = new Bundle();
    // Back also reports RESULT_OK. The caller can only tell it apart from a pick by
    // "result_type".
    extras.putInt("result_type", 2);
    intent.putExtras(extras);
    setResult(RESULT_OK, intent);
    finish();
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(2131427356);
    ScanFragment fragment = new ScanFragment();
    Bundle args = new Bundle();
    args.putInt("layout_id", 2131427432);
    fragment.setArguments(args);
    fragment.handler = this.resultHandler;
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // The fragment replaces whatever is in the container view. Its handler and layout_id argument
    // are set beforehand, so they are in place when it is created.
    transaction.replace(2131230914, fragment);
    transaction.commit();
    this.cameraLayout = ((LinearLayout)findViewById(2131231099));
    this.albumLayout = ((LinearLayout)findViewById(2131231098));
    this.fileLayout = ((LinearLayout)findViewById(2131230831));
    this.sensorManager = ((SensorManager)getSystemService(SENSOR_SERVICE));
    // This is null on devices without a light sensor, and onResume checks for that.
    this.lightSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    this.lightListener = new LightSensorListener();
    // The camera layout is both the listener's overlay and the torch button, so the two work on
    // one view.
    this.lightListener.overlayView = this.cameraLayout;
    this.cameraLayout.setOnClickListener(new TorchToggleListener());
    // The album and file layouts share one listener class and are told apart by the 0 and 1 passed
    // with this activity.
    this.albumLayout.setOnClickListener(new ScanViewClickListener(this, 0));
    this.fileLayout.setOnClickListener(new ScanViewClickListener(this, 1));
  }
  
  @Override
  public final void onPause()
  {
    // Unregistering here stops sensor callbacks before the activity leaves the foreground.
    // onResume registers the listener again.
    this.sensorManager.unregisterListener(this.lightListener);
    super.onPause();
  }
  
  @Override
  public final void onResume()
  {
    super.onResume();
    // Registration happens on every resume, matching the unregister in each onPause.
    if (this.lightSensor != null) {
      this.sensorManager.registerListener(this.lightListener, this.lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
  }
}
