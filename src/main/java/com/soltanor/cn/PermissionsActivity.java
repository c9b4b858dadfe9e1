/*
 * Entry screen that makes sure storage-write and phone-state permissions are granted before
 * opening MainActivity. On Android 6.0 and later it checks both and requests any that are missing.
 * After a denial it either asks again or shows a non-cancelable dialog that leads to the app's
 * settings page. Returning from settings re-checks and shows the dialog again until both are
 * granted or the user cancels. Below 6.0 it forwards at once, and every path that opens
 * MainActivity finishes this activity.
 */
package com.soltanor.cn;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class PermissionsActivity extends Activity {

	/**
	 * Order matters: onRequestPermissionsResult reads indexes 0 and 1 directly.
	 */
	private String[] permissions = new String[] { 
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE };
	/**
	 * Kept so onActivityResult can dismiss the settings dialog once permissions arrive; each
	 * showDialogTipUserGoToAppSettting call replaces it.
	 */
	private AlertDialog dialog;
	/**
	 * Sized from permissions when the object is built, one flag per permission, and filled only in
	 * onRequestPermissionsResult.
	 */
	private boolean[] shouldShowRationale = new boolean[permissions.length];

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this runs first, even
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		System.out.println("onCreate");
		// Runtime permissions exist only from API 23; older versions grant them at install, so the
		// else branch opens MainActivity directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			System.out.println("当Android系统大于6.0的");
			boolean isHasPermission = true;
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
					isHasPermission = false;
					break;
				}
			}
			if (!isHasPermission) {
				System.out.println("onCreate show dialog");
				// The answer arrives asynchronously in onRequestPermissionsResult under request
				// code 321, and this activity stays open meanwhile.
				ActivityCompat.requestPermissions(this, permissions, 321);
			} else {
				System.out.println("授予该权限");
				Intent intent = new Intent(PermissionsActivity.this, MainActivity.class);
				startActivity(intent);
				this.finish();
			}
		} else {
			Intent intent = new Intent(PermissionsActivity.this, MainActivity.class);
			startActivity(intent);
			System.out.println("当Android系统小于6.0的");
			this.finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// The parameter permissions shadows the field, which is why the field is read below as
		// this.permissions.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An interrupted request brings no results: it is a cancellation, and grants nothing.
		if (requestCode == 321 && grantResults.length > 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean isHasPermission = true;
				// Example: grantResults {GRANTED, DENIED} stops at the second entry with
				// isHasPermission false, which leads to the re-ask or settings branch.
				for (int grantResult : grantResults) {
					if (grantResult == PackageManager.PERMISSION_DENIED) {
						isHasPermission = false;
						break;
					}
				}
				// Indexes 0 and 1 assume exactly two permissions; adding one needs another check
				// here and in the condition below. A granted permission shows no rationale, and
				// counts as one that may be asked again.
				shouldShowRationale[0] = ActivityCompat
						.shouldShowRequestPermissionRationale(this,
								this.permissions[0])
						|| ContextCompat.checkSelfPermission(this, this.permissions[0]) == PackageManager.PERMISSION_GRANTED;
				shouldShowRationale[1] = ActivityCompat
						.shouldShowRequestPermissionRationale(this,
								this.permissions[1])
						|| ContextCompat.checkSelfPermission(this, this.permissions[1]) == PackageManager.PERMISSION_GRANTED;
				if (isHasPermission) {
					Intent intent = new Intent(PermissionsActivity.this, MainActivity.class);
					startActivity(intent);
					this.finish();
				} else {
					// Asks again only if each refused permission can still show a rationale;
					// otherwise the user is sent to app settings.
					if (shouldShowRationale[0] && shouldShowRationale[1]) {
						// Example: storage refused but still showing a rationale, phone granted,
						// gives flags true and true and asks again; storage refused with no
						// rationale gives false and opens the dialog. This passes the parameter
						// array from the last request, not the field.
						ActivityCompat.requestPermissions(this, permissions, 321);
					} else {
						showDialogTipUserGoToAppSettting();
					}
				}
			}
		}
	}

	/**
	 * 提示用户去应用设置界面手动开启权限
	 */
	private void showDialogTipUserGoToAppSettting() {
		// setCancelable(false) stops back presses and outside taps, so only the two buttons leave
		// the dialog.
		dialog = new AlertDialog.Builder(this)
				.setTitle("NO Permission")
				.setMessage("To save your progress, please allow storage permission!")
				.setPositiveButton("Permission Open",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								goToAppSetting();
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Closes this screen without opening MainActivity.
						PermissionsActivity.this.finish();
					}
				}).setCancelable(false).show();
	}

	/**
	 * 跳转到当前应用的设置界面
	 */
	private void goToAppSetting() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A "package" URI with this app's name makes the details screen open on this app.
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		// Code 123 is matched in onActivityResult; the settings result code is never read, only a
		// fresh permission check.
		startActivityForResult(intent, 123);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 123) {
			// 从设置界面返回到应用，再次判断是否已经赋予权限
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean isHasPermission = true;
				for (String permission : permissions) {
					if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
						isHasPermission = false;
						break;
					}
				}
				if (isHasPermission) {
					// 如果已经赋予权限则移除弹框
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(this, "Permission Get Sucess",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(PermissionsActivity.this, MainActivity.class);
					startActivity(intent);
					this.finish();
				} else {
					// Still missing permissions show the dialog again, so the user loops between
					// settings and the dialog until both are granted or Cancel is pressed.
					showDialogTipUserGoToAppSettting();
				}
			}
		}
	}
}
