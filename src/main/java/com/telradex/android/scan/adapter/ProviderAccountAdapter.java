/*
 * Builds the list of fax provider accounts: a section header, an "add account" menu entry, then
 * one FaxAccountItem for each stored account from the login-scan and email account tables.
 * refresh() clears the list and rebuilds it in that order, so account items always start at
 * position 2. While accounts are added, hasDefaultAccount records whether any of them is marked
 * default. If none is and at least one account item exists, the first account item's account
 * becomes the application's standard account.
 */
package com.telradex.android.scan.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.adapter.ActionListItem;
import com.telradex.android.fax.adapter.FaxAccountItem;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.account.EmailFaxAccount;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.scan.R;
import com.telradex.android.scan.data.account.LoginScanProviderAccount;
import com.telradex.android.scan.data.account.Scan2EmailAccount;
import com.telradex.android.widget.MenuListItem;
import com.telradex.android.widget.SectionHeaderItem;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

/**
 * This is List Adapter for the available fax provider accounts. If no listed
 * account is marked as default, the first one becomes the standard account.<br/>
 * Account instances are encapsulated in FaxAccountItem instances.
 */
public class ProviderAccountAdapter extends ActionListItem {

  private final static FxLog log = LogFactory.getLogger(ProviderAccountAdapter.class);

  /**
   * Reset to false at the start of each rebuild, so a default found in an earlier refresh cannot
   * carry over.
   */
  private boolean hasDefaultAccount = false;

  public ProviderAccountAdapter(Activity activity) {
    super(activity);
    registerViewType(SectionHeaderItem.class);
    registerViewType(MenuListItem.class);
    registerViewType(FaxAccountItem.class);
  }

  /**
   * Repopulates the list with available Fax Provider accounts.
   */
  @Override
  public void refresh() {
    // Clearing first keeps repeated refreshes from appending duplicates, and notifyDataSetChanged
    // runs only after the full list is built.
    clear();
    addHeaderItems();
    addAccountItems();
    notifyDataSetChanged();
  }

  private void addHeaderItems() {
    Resources resources = getContext().getResources();
    addItem(new SectionHeaderItem(resources.getString(R.string.fax_provider_header)));

    addItem(new MenuListItem(R.drawable.add2, resources.getString(R.string.add_fax_provider_account), Color.BLACK));
  }

  private void addAccountItems() {
    hasDefaultAccount = false;
    addProviderAccounts(new LoginScanProviderAccount(activity));
    addProviderAccounts(new EmailFaxAccount(activity));
    // Positions 0 and 1 hold the header and the menu entry. A count above 2 therefore means at
    // least one account was added, and position 2 is the first account item.
    if (!hasDefaultAccount && getCount() > 2) {
      ((TelradexFaxApplication) getContext().getApplicationContext())
          .setStandardAccount(((FaxAccountItem) getItem(2)).account);
    }
  }

  /**
   * Adds an item for each stored account whose provider yields a FaxFacade; accounts without a
   * facade are skipped. The icon comes from the account when getAccountIcon returns one, otherwise
   * from the facade's icon resource.
   */
  private void  addProviderAccounts(FaxProviderAccount accountProvider) {
    try {
      ActiveRecord.ResultList<ActiveRecord> foundAccounts = accountProvider.findAll(null, null);
      for (ActiveRecord account : foundAccounts) {
        FaxFacade client = FaxFacade.createFacade(((FaxProviderAccount)account).getProvider(), getContext());
        if (client != null) {
          Drawable icon = getAccountIcon(account);
          if (icon == null) {
            addItem(new FaxAccountItem(client.getIconResId(), (FaxProviderAccount) account));
          } else {
            addItem(new FaxAccountItem(icon, (FaxProviderAccount) account));
          }
          if (((FaxProviderAccount) account).isDefault()) {
            hasDefaultAccount = true;
          }
        }
      }
    } catch (ActiveRecord.ActiveRecordException e) {
      // A query failure is only logged: items already added stay in the list, and the next account
      // table is still queried.
      log.error("Could not query accounts", e);
    }
  }

  /**
   * Only Scan2EmailAccount supplies its own mailer icon; any other account returns null, so the
   * caller uses the facade icon.
   */
  private Drawable getAccountIcon(ActiveRecord account) {
    if (account instanceof Scan2EmailAccount ) {
      return ((Scan2EmailAccount)account).getMailerIcon(getContext());
    }
    return null;
  }

}
