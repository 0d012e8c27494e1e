/*
 * Exercises adding, editing, photographing and deleting kids through the app's dialogs against the
 * test backend. KidScreens opens a returning user's main screen, optionally with one kid already
 * in the party, and provides waits keyed to a fragment being laid out or removed. KidsTest drives
 * the dialogs as a user would and checks both the backend party and the cards. Photo flows go
 * through helpers that pick a row in the photo menu, answer each permission request through the
 * activity's result path, and feed the picked or captured image through the crop activity back to
 * the screen.
 */
package kz.elnemex.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.yalantis.ucrop.UCropActivity
import kz.elnemex.android.ui.dialogs.add_kid_bottom.AddKidSettingsBottomFragment
import kz.elnemex.android.ui.dialogs.kid_add.AddKidFragment
import kz.elnemex.android.ui.dialogs.kid_delete.DeleteKidConfirmDialogFragment
import kz.elnemex.android.ui.dialogs.kid_edit.EditKidFragment
import kz.elnemex.android.ui.main.MainActivity
import kz.elnemex.android.ui.main.home.HomeFragment
import kz.elnemex.android.ui.main.home.kid.KidActionsListener
import kz.elnemex.android.ui.main.home.kid.KidBottomSheetFragment
import kz.elnemex.android.ui.main.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.lang.reflect.Proxy

/** A returning user's main screen, with a kid put on the backend first; shared by the kid and signal tests. */
abstract class KidScreens : HostTest() {
    /**
     * Set by openMain or by a test itself; every helper below reads it.
     */
    lateinit var main: MainActivity
    /**
     * Read from the backend on each use, so it reflects what the app has changed there.
     */
    val party: Backend.Party get() = backend.partyOf(deviceId)!!
    /**
     * Tab hosts are tagged "tab_" plus the menu item id; the home fragment is the primary
     * navigation fragment inside that host.
     */
    val home: HomeFragment get() = main.supportFragmentManager.findFragmentByTag("tab_${R.id.navigation_home}")!!
        .childFragmentManager.primaryNavigationFragment as HomeFragment
    val cards: RecyclerView get() = home.requireView().requireViewById(R.id.kidRecyclerView)
    fun card(): View {
        // Moves the clock 50 ms per pass until the first card is bound.
        waitUntil(step = 50) { cards.findViewHolderForAdapterPosition(0) != null }
        return cards.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /** The launch of a returning user registers the device; [kid] joins the party (Active when [active]); the main screen opens. */
    fun openMain(kid: String? = null, active: Boolean = false) {
        main = returningUser {
            // The id "$deviceId-1" is reused on the next line for the location, and every kid
            // added here gets the fixed code CODE01.
            kid?.let { synchronized(backend) { party.children.add(Backend.Child("$deviceId-1", it, "", "CODE01")) } }
            // A position makes the kid active, so its card opens the sheet instead of the edit
            // dialog.
            if (active) backend.setChildLocation(deviceId, "$deviceId-1", 43.25, 76.9, "Abay 10", "Almaty", "KZ")
        }.get()
        // An empty party shows the add-kid dialog, so that is what is waited for; otherwise the
        // first card.
        if (kid == null) waitFor<AddKidFragment>(main.supportFragmentManager) else card()
    }

    inline fun <reified T : Fragment> waitFor(fm: FragmentManager): T {
        var found: T? = null
        // A fragment counts only once it is added and its view has been laid out, so its views can
        // be clicked and read.
        waitUntil(step = 50) { found = fm.fragments.filterIsInstance<T>().firstOrNull { it.isAdded && it.view?.isLaidOut == true }; found != null }
        repeat(4) { passTime(50) } // its first frames: what it shows at start
        return found!!
    }

    /**
     * Waits until the fragment is no longer added, as when a dialog dismisses itself after its
     * request.
     */
    fun waitGone(f: Fragment) = waitUntil(step = 50) { !f.isAdded }

    /**
     * The add and edit dialogs share kidNameEditText, so one helper fills both.
     */
    fun type(root: View, name: String) = root.requireViewById<EditText>(R.id.kidNameEditText).setText(name)
}

class KidsTest : KidScreens() {

    @Test
    fun addKidFromHome() {
        openMain()
        val add = waitFor<AddKidFragment>(main.supportFragmentManager)
        val view = add.requireView()
        // The background tap hides the hand hint; thirty 50 ms steps let the screen settle
        // afterwards.
        view.requireViewById<View>(R.id.rootBackgroundView).performClick()
        repeat(30) { passTime(50) }
        // The hand hint is hidden now; a phone stops animating it, Robolectric's view animation runner does not.
        view.requireViewById<View>(R.id.handTutorialImageView).clearAnimation()
        val button = view.requireViewById<View>(R.id.addKidButton)
        // Add stays disabled without a name, and typing then clearing disables it again.
        assertFalse(button.isEnabled)
        type(view, "Ann")
        type(view, "")
        assertFalse(button.isEnabled)
        // The spaces around the name are trimmed before saving, so the backend stores "Ann".
        type(view, " Ann ")
        click(view, "Add")
        val card = card()
        repeat(10) { passTime(50) }
        val kid = party.children.single()
        assertEquals("Ann", kid.name)
        // No photo was chosen, so none was sent.
        assertEquals("", kid.photo)
        assertFalse(add.isAdded)
        // A kid without a position shows as pending, and its code appears on the home tab.
        assertTrue(texts(card).contains(app.getString(R.string.kid_pending)))
        assertTrue(texts(home.requireView()).contains(kid.code))
    }

    @Test
    fun addKidFromSettingsWithGalleryPhoto() {
        openMain()
        val add = waitFor<AddKidFragment>(main.supportFragmentManager)
        // Back on the dialog closes the add dialog that opened for the empty party, so the
        // settings tab can be reached.
        add.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        waitGone(add)
        // Setting the selected item switches tabs as a tap would.
        main.requireViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_settings
        val settings = waitFor<SettingsFragment>(main.supportFragmentManager.findFragmentByTag("tab_${R.id.navigation_settings}")!!.childFragmentManager)
        settings.requireView().requireViewById<View>(R.id.addKidView).performClick()
        val sheet = waitFor<AddKidSettingsBottomFragment>(settings.childFragmentManager)
        val view = sheet.requireView()
        assertFalse(view.requireViewById<View>(R.id.addKidButton).isEnabled)

        val picture = File(app.cacheDir, "picked.png")
        // A 60 by 40 PNG in the cache is the picture the gallery returns.
        picture.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        choosePhoto(view, 1)
        // The gallery row asks for READ_EXTERNAL_STORAGE alone.
        grantAsked(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The pick answers with the file's URI, which then goes through the crop.
        answer(Intent.ACTION_PICK, Intent().setData(Uri.fromFile(picture)))
        // A chosen photo shows the restore button.
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.restoreSelectedImageButton).visibility)

        type(view, "Bob")
        click(view, "Add")
        waitGone(sheet)
        val kid = party.children.single()
        assertEquals("Bob", kid.name)
        // The uploaded photo's URL lies under the backend's /files/ path.
        assertTrue(kid.photo.startsWith(backend.root + "/files/"))
        waitUntil(step = 50) { cards.adapter?.itemCount == 1 }
    }

    @Test
    fun editKidFromSheet() {
        // active makes the card open the sheet, from which the edit dialog is reached.
        openMain("Ann", active = true)
        card().performClick()
        val sheet = waitFor<KidBottomSheetFragment>(home.childFragmentManager)
        sheet.requireView().requireViewById<View>(R.id.editKidView).performClick()
        var edit = waitFor<EditKidFragment>(main.supportFragmentManager)
        var view = edit.requireView()
        assertEquals("Ann", view.requireViewById<EditText>(R.id.kidNameEditText).text.toString())
        type(view, "")
        assertFalse(view.requireViewById<View>(R.id.doneButton).isEnabled)
        // The trailing space is trimmed, so the backend stores "Anna".
        type(view, "Anna ")
        click(view, "Save")
        waitGone(edit)
        assertEquals("Anna", party.children.single().name)
        // Both the card and the still-open sheet show the new name.
        waitUntil(step = 50) { texts(card()).contains("Anna") && texts(sheet.requireView()).contains("Anna") }

        // The kid was removed on another phone meanwhile: the backend's answer shows as a toast.
        sheet.requireView().requireViewById<View>(R.id.editKidView).performClick()
        edit = waitFor(main.supportFragmentManager)
        view = edit.requireView()
        // Clearing the party makes the save fail with the backend's message; the dialog still
        // closes and the message shows as a toast.
        synchronized(backend) { party.children.clear() }
        type(view, "Annie")
        click(view, "Save")
        waitGone(edit)
        assertEquals("Child not found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun kidPhotoFromCameraThenDeleted() {
        // Without a position the card opens the edit dialog directly.
        openMain("Ann")
        card().performClick()
        var edit = waitFor<EditKidFragment>(main.supportFragmentManager)
        var view = edit.requireView()
        choosePhoto(view, 0)
        grantAsked(null) // the request is interrupted (an empty answer); the user tries again
        choosePhoto(view, 0)
        // The camera row asks for CAMERA and then WRITE_EXTERNAL_STORAGE, one request at a time.
        grantAsked(Manifest.permission.CAMERA)
        grantAsked(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The camera answers with a bitmap in the "data" extra.
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)))
        val image = view.requireViewById<ImageView>(R.id.kidIconImageView)
        waitUntil(step = 50) { image.drawable != null }
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.restoreSelectedImageButton).visibility)
        click(view, "Save")
        waitGone(edit)
        val kid = party.children.single()
        // The file name is the last path segment of the photo URL, and the backend must hold bytes
        // under it.
        assertTrue(synchronized(backend) { backend.files[kid.photo.substringAfterLast('/')] }!!.isNotEmpty())

        card().performClick()
        edit = waitFor(main.supportFragmentManager)
        view = edit.requireView()
        // Delete photo clears the image and hides the restore button before anything is saved.
        choosePhoto(view, 2)
        assertEquals(null, view.requireViewById<ImageView>(R.id.kidIconImageView).drawable)
        assertEquals(View.GONE, view.requireViewById<View>(R.id.restoreSelectedImageButton).visibility)
        click(view, "Save")
        waitGone(edit)
        // The check reads the same Child object fetched above, so it relies on the backend
        // updating that object in place.
        assertEquals("", kid.photo)
    }

    @Test
    fun removeKidDevice() {
        openMain("Ann")
        // The card's delete button asks for confirmation naming the kid; Cancel keeps the kid.
        card().requireViewById<View>(R.id.deleteChildButton).performClick()
        var confirm = waitFor<DeleteKidConfirmDialogFragment>(main.supportFragmentManager)
        assertTrue(texts(confirm.requireView()).any { it.contains("Ann") })
        click(confirm.requireView(), "Cancel")
        waitGone(confirm)
        assertEquals(1, party.children.size)

        card().performClick()
        val edit = waitFor<EditKidFragment>(main.supportFragmentManager)
        // The edit dialog's delete-device button leads to the same confirmation.
        click(edit.requireView(), app.getString(R.string.delete_device))
        confirm = waitFor(main.supportFragmentManager)
        click(confirm.requireView(), "Delete")
        waitGone(confirm)
        assertTrue(party.children.isEmpty())
        waitUntil(step = 50) { cards.adapter?.itemCount == 0 }
    }

    @Test
    fun theAddDialogStaysUntilTheKidIsAddedAndTellsItsListener() {
        openMain("Ann")
        val told = mutableListOf<String>()
        // A dynamic proxy records the name of every listener method called, answering null to
        // each, so the order of the calls can be checked.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(KidActionsListener::class.java)) { _, method, _ ->
            told.add(method.name); null } as KidActionsListener
        // The dialog is shown directly with the recording listener, since the party already has
        // Ann and no add dialog opens by itself.
        AddKidFragment(listener).show(main.supportFragmentManager, null)
        val add = waitFor<AddKidFragment>(main.supportFragmentManager)
        val view = add.requireView()
        view.requireViewById<View>(R.id.rootBackgroundView).performClick()
        repeat(30) { passTime(50) }
        view.requireViewById<View>(R.id.handTutorialImageView).clearAnimation()
        type(view, "Bob")
        click(view, "Add")
        waitGone(add)
        // The listener hears of the new kid before it hears of the dismissal.
        assertEquals(listOf("childAdded", "onDismissAddKidDialog"), told)
        assertEquals(listOf("Ann", "Bob"), party.children.map { it.name })
    }

    @Test
    fun kidDialogsAreRestoredWithTheApp() {
        val controller = returningUser { synchronized(backend) { party.children.add(Backend.Child("$deviceId-1", "Ann", "", "CODE01")) } }
        main = controller.get()
        card().performClick()
        // The edit dialog and the confirmation over it are both open when the activity is
        // recreated; both must come back, with the edit dialog still showing Ann's name.
        click(waitFor<EditKidFragment>(main.supportFragmentManager).requireView(), app.getString(R.string.delete_device))
        waitFor<DeleteKidConfirmDialogFragment>(main.supportFragmentManager)
        main = restore(controller)
        assertEquals("Ann", waitFor<EditKidFragment>(main.supportFragmentManager).requireView().requireViewById<EditText>(R.id.kidNameEditText).text.toString())
        val confirm = waitFor<DeleteKidConfirmDialogFragment>(main.supportFragmentManager)
        assertTrue(texts(confirm.requireView()).any { it.contains("Ann") })
        click(confirm.requireView(), "Delete")
        waitGone(confirm)
        assertTrue(party.children.isEmpty())
    }

    /** Opens the photo menu under [root] and picks row [row] (camera, gallery, delete). */
    private fun choosePhoto(root: View, row: Int) {
        root.requireViewById<View>(R.id.kidIconImageView).performClick()
        // The photo menu is an AlertDialog list; its three rows are checked before one is picked.
        val menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("Take a photo", "Choose from gallery", "Delete photo"), menu.items.map { it.toString() })
        menu.clickOnItem(row)
        waitUntil { true }
    }

    /** The screen asked for [permission] alone; the user grants it. With null, the request is interrupted: no answer. */
    private fun grantAsked(permission: String?) {
        // The last permission request the activity made, read from its shadow.
        val asked = shadowOf(main).lastRequestedPermission
        // With a permission, exactly that one permission must have been asked for, and it is
        // granted.
        permission?.let { assertEquals(listOf(it), asked.requestedPermissions.toList()); shadowOf(app).grantPermissions(it) }
        // As the system hands back the user's answer (it also ends the request, so the next one may start).
        val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", if (permission == null) arrayOf() else asked.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", if (permission == null) intArrayOf() else intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The hidden Activity method is called by reflection with the request code and the answer
        // intent, so the activity's own result path handles it; with null both arrays are empty.
        ReflectionHelpers.callInstanceMethod<Any>(main, "dispatchRequestPermissionsResult",
            ClassParameter.from(Int::class.javaPrimitiveType, asked.requestCode), ClassParameter.from(Intent::class.java, answer))
        waitUntil { true }
    }

    /** Answers the started [action] with [data], then runs the crop it leads to and hands its result back. */
    private fun answer(action: String, data: Intent) {
        // The first activity started for a result must be the pick or the capture; it is answered
        // with RESULT_OK.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data)
        val crop = shadowOf(main).nextStartedActivityForResult
        // The crop is really built and created, so it produces its own result.
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).create().get()
        // Creating the crop with the app's intent must already have ended it with RESULT_OK; its
        // result intent is passed back unchanged.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        waitUntil { true }
    }
}
