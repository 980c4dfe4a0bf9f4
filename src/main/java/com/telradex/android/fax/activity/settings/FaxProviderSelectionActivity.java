/*
 * Lists the fax providers and opens the matching editor for the chosen one. EMAIL opens
 * EmailFaxTemplateEditorActivity and every other provider opens
 * FaxProviderCredentialsEditorActivity, both with the provider's ordinal in the "provider" extra;
 * a MoreProvidersItem opens the store page instead. When an editor returns RESULT_OK this screen
 * finishes too, so saving an account leaves the selection list behind.
 */
package com.telradex.android.fax.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.ResLayout;
import com.telradex.android.fax.AppResources.ResMenu;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.activity.FaxBaseActivity;
import com.telradex.android.fax.adapter.MoreProvidersItem;
import com.telradex.android.fax.adapter.ProviderSelectionItem;
import com.telradex.android.fax.adapter.ProviderSelectionList;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.widget.ListViewItem;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

/**
 * Provides the selection of different providers to obtain credentials from.
 */
public class FaxProviderSelectionActivity extends FaxBaseActivity {
  private static FxLog LOG = LogFactory.obtainLogger( FaxProviderSelectionActivity.class,
                                            FileLogWriter.class );
  /**
   * Request code for the editor launches; onActivityResult does not check it and reacts to the
   * result code alone.
   */
  protected static int REQUEST_PROVIDER = 1;

  protected String getSectionName() {
      return "accounts";
  }

  @Override
  protected int getMenuResource() {
      return ResMenu.accounts_menu;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView( ResLayout.fax_provider_selection_activity );
    final ListView listView = ( ListView )findViewById( ResId.fullscreen_listview );

    listView.setAdapter( new ProviderSelectionList( this ) );

    listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        final Intent intent = new Intent();
        // arg2 is the clicked position; an item that is neither a provider nor the more-providers
        // entry does nothing.
        final ListViewItem item = ( ListViewItem )listView.getItemAtPosition( arg2 );

        if ( item instanceof ProviderSelectionItem ) {
          ProviderSelectionItem providerItem = (ProviderSelectionItem)item;

          switch(providerItem.getProvider()) {
              case EMAIL:
                  intent.setClass(FaxProviderSelectionActivity.this, EmailFaxTemplateEditorActivity.class);

                  // Same extra as the default branch; only the target activity differs.
                  intent.putExtra("provider", FaxFacade.Provider.EMAIL.ordinal());
                  break;
              default:
                  intent.setClass(FaxProviderSelectionActivity.this, FaxProviderCredentialsEditorActivity.class);
                  intent.putExtra("provider", providerItem.getProvider().ordinal());
                  break;
          }

          startActivityForResult( intent, REQUEST_PROVIDER  );
        } else {
          if ( item instanceof MoreProvidersItem ) {
            TelradexFaxApplication appl = (TelradexFaxApplication)getApplication();
            appl.openStorePage();
          }
        }
      }
    });
  }

  @Override
  public void onActivityResult( int requestCode, int resultCode, Intent intent ) {
    // Only RESULT_OK finishes this screen; a cancelled editor leaves the list open for another
    // choice.
    switch( resultCode ) {
      case RESULT_OK:
        finish();
        break;
    }
  }
}
