package com.telradex.android.vending.billing.simple;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.a.StoreBillingStandIn;
import com.android.vending.licensing.util.e;
import com.android.vending.licensing.util.f;
import com.android.vending.licensing.util.g;
import com.android.vending.licensing.util.i;
import com.telradex.android.resources.Resources2;
import com.telradex.android.vending.billing.BillingManager;
import com.telradex.android.vending.billing.IabRecyclerView;
import com.telradex.android.vending.billing.InAppItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleIabShopActivityTest {

	/** An app's shop: its SKUs, a card per SKU, the inventory queried once setup finished. */
	public static class AppShopActivity extends SimpleIabShopActivity {
		/**
		 * Click records as kind plus SKU, read by the test after every card has been clicked.
		 */
		final List<String> clicks = new ArrayList<String>();
		private final InAppItemAdapter adapter = new InAppItemAdapter() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				final SimpleIabItemView card = new SimpleIabItemView(parent.getContext(), null);
				// The holder keeps its card and fills its title and purchase state from the values
				// bound to it.
				return new InAppItemViewHolder(card) {
					@Override
					public void bind(i skuDetails, g purchase) {
						card.setTitle(skuDetails.a());
						card.setPurchased(purchase);
					}
				};
			}
		};

		@Override
		protected List<String> getSkus() {
			// The order of this list sets the order of the cards and so of the expected clicks.
			return Arrays.asList("premium", "monthly");
		}

		@Override
		protected IabRecyclerView getRecyclerView() {
			return (IabRecyclerView) findViewById(Resources2.IdRes.shopItems);
		}

		@Override
		protected InAppItemAdapter createAdapter() {
			return adapter;
		}

		@Override
		protected String getAppName() {
			return "AppShop";
		}

		@Override
		public void onSetupFinished(BillingManager manager) {
			manager.queryInventoryAsync(true, getSkus(), this);
		}

		/**
		 * A failed setup leaves the grid empty, which the child count check would catch.
		 */
		@Override
		public void onSetupFailed(BillingManager manager, e result) {
		}

		@Override
		public void onInventoryQueried(BillingManager manager, e result, f inventory) {
			adapter.setItems(getSkus(), inventory);
		}

		@Override
		public void onInAppClick(String sku) {
			clicks.add("inapp " + sku);
		}

		@Override
		public void onSubscriptionClick(String sku) {
			clicks.add("subs " + sku);
		}
	}

	@After
	public void tearDown() {
		StoreBillingStandIn.reset();
	}

	@Test
	public void showsAnUnpaidCardPerSkuAndPassesItsClick() {
		StoreBillingStandIn.addProduct("premium", "inapp", "Premium", "1,99 EUR", "all features");
		StoreBillingStandIn.addProduct("monthly", "subs", "Monthly", "0,99 EUR", "one month");
		AppShopActivity shop = Robolectric.buildActivity(AppShopActivity.class).setup().get();
		RecyclerView grid = shop.getRecyclerView();
		assertEquals(2, grid.getChildCount());
		for (int n = 0; n < 2; n++) {
			View card = grid.getChildAt(n);
			assertEquals(View.VISIBLE, card.findViewById(Resources2.IdRes.price).getVisibility());
			// With no purchase recorded, each card shows its price and hides the purchase info.
			assertEquals(View.GONE, card.findViewById(Resources2.IdRes.purchaseInfo).getVisibility());
			card.performClick();
		}
		// premium was added as inapp and monthly as subs, so each click must arrive at the
		// matching callback.
		assertEquals(Arrays.asList("inapp premium", "subs monthly"), shop.clicks);
	}
}
