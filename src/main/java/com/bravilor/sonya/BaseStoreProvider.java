/*
 * Contract SBStore uses to forward lifecycle, purchase and restore calls to whichever store back
 * end it chose.
 */
package com.bravilor.sonya;

import android.content.Intent;

interface BaseStoreProvider {

	public void onResume();
	public void onActivityResult(int requestCode,int resultCode, Intent data);

	public void BeginPurchase(String product_id);
	public void RestorePurchases();
	public void destroy();
}
