/*
 * Saves Fax records with receivers and pages, then loads them again by primary key. The tests
 * check that the receiver string is parsed, that page order and kind survive, and that receivers
 * are kept when only pages change. They also check that a malformed receiver string is refused
 * without losing the old receivers, and that an old FAX table is upgraded. freshDevice and
 * imagePage are shared with the client tests, which call freshDevice before making any Fax.
 */
package com.telradex.android.fax.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.telradex.android.db.activerecord.ActiveRecord;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The fax record as the editor fills it, in the database the fax Application sets up. */
@RunWith(RobolectricTestRunner.class)
public class FaxTest {

	private Context app;

	/**
	 * A device with a mounted SD card and, as each test has a new database file, no tables ActiveRecord
	 * remembers from an earlier test.
	 */
	public static void freshDevice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Closes the open database so that the next access opens this test's new file.
		ActiveRecord.closeDatabase();
		// Reflection sets two private statics: arClasses to null and tableVersionStorageChecked to
		// false, picked by the "ar" prefix.
		for (String name : new String[] { "arClasses", "tableVersionStorageChecked" }) {
			Field f = ActiveRecord.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, name.startsWith("ar") ? null : Boolean.FALSE);
		}
	}

	/** An image page of a photographed sheet (a white JPEG) in the given folder. */
	public static ImagePage imagePage(Context ctx, File dir, String name) throws Exception {
		File jpeg = new File(dir, name + ".jpg");
		BufferedImage img = new BufferedImage(420, 595, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(0, 0, 420, 595);
		ImageIO.write(img, "jpeg", jpeg);
		// The page refers to the JPEG by its file URI, so the file has to stay where it was
		// written.
		return new ImagePage(ctx, Uri.fromFile(jpeg));
	}

	@Before
	public void setUp() throws Exception {
		// freshDevice runs before the context is taken, so every test starts with an empty
		// database.
		freshDevice();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void twoReceiversAndTwoPagesAreSavedAndReloaded() throws Exception {
		Fax fax = new Fax(app);
		fax.setReceiversByString("Anna <+49 30 1234567>, bob@example.com");
		fax.addPage(new TextPage(app, "Dear Anna,\nthe offer follows."));
		fax.addPage(imagePage(app, app.getCacheDir(), "offer"));
		// save writes the fax with its receivers and pages and sets the id that findByPk uses
		// below.
		fax.save();

		// A new Fax serves only as the finder; findByPk returns the general record type, hence the
		// cast.
		Fax loaded = (Fax) new Fax(app).findByPk(fax.id);
		assertEquals(2, loaded.getReceiversCount());
		assertEquals("Anna", loaded.getReceivers().get(0).getName());
		// The stored number is sanitized by removing the spaces.
		assertEquals("+49301234567", loaded.getReceivers().get(0).getSanitizedContactData());
		// The bare address is classed as an e-mail receiver.
		assertEquals(Receiver.ContactMethod.EMAIL, loaded.getReceivers().get(1).getContactMethod());
		assertEquals(2, loaded.getPagesCount());
		// The text body, newline included, survives the round trip.
		assertEquals("Dear Anna,\nthe offer follows.", ((TextPage) loaded.getPage(0)).getBody());
		// The image page comes back with its URI. Only the file name's end is checked, since the
		// folder is the cache directory.
		assertTrue(((ImagePage) loaded.getPage(1)).uri.getPath().endsWith("offer.jpg"));
	}

	@Test
	public void receiversStayWhenOnlyAPageWasAddedBeforeTheSave() throws Exception {
		Fax fax = new Fax(app);
		fax.setReceiversByString("Anna <+49 30 1234567>");
		fax.addPage(new TextPage(app, "Hello"));
		fax.save();

		Fax loaded = (Fax) new Fax(app).findByPk(fax.id);
		// A loaded fax with one page added and saved again must keep its single receiver, neither
		// dropped nor duplicated.
		loaded.addPage(new TextPage(app, "More"));
		loaded.save();
		assertEquals(1, loaded.getReceiversCount());
	}

	@Test
	public void badReceiverStringIsRefusedAndTheReceiversStay() throws Exception {
		Fax fax = new Fax(app);
		fax.setReceiversByString("Anna <+49 30 1234567>, bob@example.com");
		try {
			// Fails on the unclosed bracket that follows two valid receivers.
			fax.setReceiversByString("Anna <+49 30 1234567>, bob@example.com, Carl <");
			fail("a receiver without its closing bracket was taken");
		} catch (Receiver.ReceiverFormatException e) {
			// refused
		}
		// getReceiversString(true) gives the earlier list back unchanged, so the refused call left
		// no partial change.
		assertEquals("Anna <+49 30 1234567>, bob@example.com", fax.getReceiversString(true));
	}

	@Test
	public void faxTableOfAnOldInstallationWithoutVersionGetsTheNewerColumns() throws Exception {
		Fax fax = new Fax(app);
		// Creates the FAX table as an old install had it, without a column for tags, before the
		// first save.
		fax.getWritableDatabase().execSQL("CREATE TABLE FAX(_ID INTEGER PRIMARY KEY AUTOINCREMENT, RECEIVERS_DRAFT VARCHAR(512),"
				+ " SENT_ON DATETIME, ACCOUNT_ID INTEGER, ACCOUNT_TYPE INTEGER, CREATED_ON DATETIME DEFAULT CURRENT_TIMESTAMP);");
		fax.setReceiversByString("Anna <+49 30 1234567>");
		fax.tags = "offer";
		fax.save();
		// The tags value comes back only if saving added the missing column.
		assertEquals("offer", ((Fax) new Fax(app).findByPk(fax.id)).tags);
	}
}
