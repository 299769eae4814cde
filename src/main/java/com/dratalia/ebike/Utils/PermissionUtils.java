/*
 * An AppCompatActivity that handles permission results for request code 0 by checking whether
 * every grant result is granted.
 */
package com.dratalia.ebike.Utils;

import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

public class PermissionUtils extends AppCompatActivity {

	/**
	 * Returns true for an empty array; a single PERMISSION_DENIED entry makes it false.
	 */
	private boolean allPermissionsGranted(int[] grantResults){
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 0:
				if (allPermissionsGranted(grantResults)) {
				} else {
				}
				break;
			default:
				break;
		}
	}
}
