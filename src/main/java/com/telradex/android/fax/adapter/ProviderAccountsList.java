/*
 * Lists the stored fax provider accounts under a header and an "add account" item, rebuilding the
 * whole list on each refresh. When no stored account is marked as default, the first one listed
 * becomes the application's standard account.
 */
package com.telradex.android.fax.adapter;

import android.app.Activity;
import android.content.res.Resources;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.account.EmailFaxAccount;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.widget.MenuListItem;
import com.telradex.android.widget.SectionHeaderItem;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class ProviderAccountsList extends ActionListItem {
    private static FxLog log = LogFactory.getLogger(ProviderAccountsList.class);
    /**
     * Reset at the start of each rebuild and set while adding accounts.
     */
    private boolean hasDefaultAccount = false;

    public ProviderAccountsList(Activity activity) {
        super(activity);
        registerViewType(SectionHeaderItem.class);
        registerViewType(MenuListItem.class);
        registerViewType(FaxAccountItem.class);
    }

    @Override
    public void refresh() {
        // Items are cleared before being added again, so repeated refreshes do not duplicate rows.
        clear();
        addHeaderItems();
        addAccountItems();
        notifyDataSetChanged();
    }

    private void addHeaderItems() {
        Resources res = getContext().getResources();
        addItem(new SectionHeaderItem(res.getString(AppResources.StringIds.fax_provider_header)));
        addItem(new MenuListItem(AppResources.DrawableIds.add2, res.getString(AppResources.StringIds.add_fax_provider_account)));
    }

    private void addAccountItems() {
        hasDefaultAccount = false;
        addAccounts(new LoginFaxProviderAccount(activity));
        addAccounts(new EmailFaxAccount(activity));
        // Positions 0 and 1 hold the header and the add item, so a count above 2 means at least
        // one account, and index 2 is the first one, a login account if any exists.
        if (!hasDefaultAccount && getCount() > 2) {
            // No default account - set the first one we have
            FaxAccountItem item = (FaxAccountItem) getItem(2);
            TelradexFaxApplication app = (TelradexFaxApplication) getContext().getApplicationContext();
            app.setStandardAccount(item.account);
        }
    }

    private void addAccounts(FaxProviderAccount account) {
        try {
            // Passing null selection and arguments loads every stored record of this account type.
            for (Object record : account.findAll(null, null)) {
                FaxFacade facade = FaxFacade.createFacade(((FaxProviderAccount) record).getProvider(), getContext());
                addItem(new FaxAccountItem(facade.getIconResId(), (FaxProviderAccount) record));
                if (((FaxProviderAccount) record).isDefault()) {
                    hasDefaultAccount = true;
                }
            }
        } catch (ActiveRecord.ActiveRecordException e) {
            log.error("Could not query accounts", e);
        }
    }
}
