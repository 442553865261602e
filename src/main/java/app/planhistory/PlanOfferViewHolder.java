/*
 * Handles a click on an offer's configure button using the attributes the adapter bound to this
 * holder. The "premium" flag in the offer JSON picks the path. A free offer, or a premium one with
 * paid access, opens PlanConfiguratorActivity with the uuid, the JSON and the image bytes. A
 * premium offer without paid access starts a purchase of the monthly SKU instead.
 */
package app.planhistory;

import diagnostics.Diagnostics;
import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mivatec.activity.PlanConfiguratorActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class PlanOfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	
	public ImageView iconView;
	public Button configureButton;
	public Long planId;
	public String adUuid;
	public String planJson;
	public byte[] bitmapBytes;
	
	public WeakReference adapterRef;

	public PlanOfferViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public final void onClick(View v) {
		PlanOfferAdapter adapter = (PlanOfferAdapter) adapterRef.get();
		// Nothing happens if the adapter is gone, if the fragment is stopped (the field is null),
		// or if no JSON was bound.
		if (adapter != null) {
			String uuid = adUuid;
			String data = planJson;
			byte[] bitmap_byte_array = bitmapBytes;
			PlanOverviewFragment fragment = adapter.fragment;
			if (fragment != null && data != null) {
				try {
					if (!data.isEmpty()) {
						JSONObject jsonObj = new JSONObject(data);
						// getBoolean throws when the key is missing or not a boolean; the catch
						// below then swallows it and nothing is launched.
						boolean premium = jsonObj.getBoolean("premium");
						if (premium) {
							if (fragment.dataObserver.hasPaidAccess()) {
								if (fragment.getActivity() != null) {
									Intent i = new Intent(fragment.activityContext, PlanConfiguratorActivity.class);
									i.putExtra("ad_uuid", uuid);
									i.putExtra("data", data);
									i.putExtra("bitmap_byte_array", bitmap_byte_array);
									// The premium path starts the activity from the fragment, the
									// free path from its activity; both pass the same three
									// extras.
									fragment.startActivity(i);
								}
							} else if (fragment.getActivity() != null) {
								String sku = fragment.dataObserver.getMonthlySku();
								// With no SKU available, the click does nothing.
								if (sku != null) {
									Diagnostics.launchPurchase(sku, fragment.getActivity());
								}
							}
						} else {
							Context activity = fragment.getActivity();
							if (activity != null) {
								Intent i = new Intent(fragment.activityContext, PlanConfiguratorActivity.class);
								i.putExtra("ad_uuid", uuid);
								i.putExtra("data", data);
								i.putExtra("bitmap_byte_array", bitmap_byte_array);
								activity.startActivity(i);
							}
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
