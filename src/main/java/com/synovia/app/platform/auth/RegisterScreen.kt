/*
 * Builds the sign-up form as a single scrollable Compose screen, where the chosen account type
 * decides which identity, document and photo sections are shown. Each input lives in its own state
 * holder, and the holder objects themselves are passed to the helpers that send the email code,
 * check it and register, so those helpers can write results back from coroutines. The order is
 * fixed: the user types an email, requests a code, enters it and, once the email is marked
 * verified, sees the password fields and the submit button. Pressing submit first runs a local
 * required-field check, then hands every holder to launchRegistration. The top-level helpers check
 * and normalize phone numbers, build image thumbnails, upload picked images and move focus on Tab.
 */
package com.synovia.app.platform.auth

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.synovia.app.di.AppContainer
import com.synovia.app.network.SikaApi
import java.time.format.DateTimeFormatter
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

// ── Communes de Kinshasa ────────────────────────────────────────────────────
// Valeur affichée = code envoyé (ASCII).
private val COMMUNES: List<Pair<String, String>> = listOf(
    "Bandalungwa" to "bandalungwa", "Barumbu" to "barumbu", "Bumbu" to "bumbu",
    "Gombe" to "gombe", "Kalamu" to "kalamu", "Kasa-Vubu" to "kasa-vubu",
    "Kimbanseke" to "kimbanseke", "Kinshasa" to "kinshasa",
    "Kintambo" to "kintambo", "Kisenso" to "kisenso", "Lemba" to "lemba",
    "Limete" to "limete", "Lingwala" to "lingwala", "Makala" to "makala",
    "Maluku" to "maluku", "Masina" to "masina", "Matete" to "matete",
    "Mont Ngafula" to "mont-ngafula", "Ndjili" to "ndjili", "Ngaba" to "ngaba",
    "Ngaliema" to "ngaliema", "Nsele" to "nsele", "Selembao" to "selembao",
)

// Villes : valeur affichée = code envoyé (ASCII).
val CITIES: List<Pair<String, String>> = listOf(
    "Kinshasa" to "kinshasa",
    "Bunia" to "bunia",
    "Matadi" to "matadi",
    "Muanda" to "muanda",
)

// Communes propres à chaque ville (seule « Centre-ville » hors Kinshasa).
val COMMUNES_BY_CITY: Map<String, List<Pair<String, String>>> = mapOf(
    "kinshasa" to COMMUNES,
    "bunia" to listOf("Centre-ville" to "centre-ville"),
    "matadi" to listOf("Centre-ville" to "centre-ville"),
    "muanda" to listOf("Centre-ville" to "centre-ville"),
)

// accountType (code) et libellé affiché.
val PRIMARY_TYPES: List<Pair<String, String>> = listOf("PASSENGER" to "Client", "WEWA" to "Wewa (moto-taxi)")
/**
 * Account codes listed in the menu only after the user opens "Autres types…". Each pair is code
 * first, label second, the same order as PRIMARY_TYPES.
 */
val OTHER_TYPES: List<Pair<String, String>> = listOf(
    "RESTAURANT" to "Restaurant", "EPICERIE" to "Épicerie", "BUSINESS" to "Entreprise (livraison B2B)",
)
/**
 * Merges both lists into a code-to-label map. With associate, a repeated code would keep the label
 * from the later list.
 */
private val ACCOUNT_LABELS = (PRIMARY_TYPES + OTHER_TYPES).associate { it.first to it.second }
/**
 * Null or unknown codes fall back to "Choisir". For example, "WEWA" gives "Wewa (moto-taxi)" and
 * null gives "Choisir".
 */
private fun typeLabel(t: String?) = ACCOUNT_LABELS[t] ?: "Choisir"

/**
 * The pattern writes a four-digit year with a zero-padded month and day, so 14 March 1995 becomes
 * "1995-03-14".
 */
val DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

/**
 * Spaces, "+" and dashes are ignored. Only the digit sequence matters.
 */
private fun isDrcPhone(raw: String): Boolean {
    val d = raw.filter { it.isDigit() }
    // The digits must start with 243 and be followed by exactly nine more. "+243 812 345 678"
    // passes, while "0812345678" (no 243) and "+2438123456789" (ten after 243) fail.
    return d.startsWith("243") && d.removePrefix("243").length == 9
}

/** Miniature ≤512 px depuis un Uri. */
private fun loadThumb(context: Context, uri: Uri?): Bitmap? {
    // A missing Uri means no thumbnail and no I/O at all.
    if (uri == null) return null
    // Returns null both when the resolver gives no stream and when BitmapFactory cannot decode the
    // content as an image. The use block closes the stream in either case.
    val bmp = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        ?: return null
    // An image whose sides are both at most 512 px is returned as decoded, with no copy.
    if (bmp.width <= 512 && bmp.height <= 512) return bmp
    // The factor comes from the longer side, so the longer side becomes exactly 512. A 2048×1536
    // image gives s = 0.25 and 512×384; toInt truncates fractional sizes.
    val s = 512f / max(bmp.width, bmp.height)
    // The last argument turns on filtering, which smooths the downscaled pixels.
    return Bitmap.createScaledBitmap(bmp, (bmp.width * s).toInt(), (bmp.height * s).toInt(), true)
}

/** Téléverse une image Uri ; renvoie l'URL (null si Uri absent ou illisible). */
suspend fun uploadImage(api: SikaApi, context: Context, uri: Uri?): String? {
    // With no Uri there is nothing to send, so null is returned before any network call.
    if (uri == null) return null
    // The whole file is read into memory as one byte array. If the resolver gives no stream, the
    // function returns null.
    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
    // Uses the MIME type the content provider reports, falling back to image/jpeg when it reports
    // none.
    val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
    val body = bytes.toRequestBody(mime.toMediaType())
    // The multipart field is always named "file" with filename "photo.jpg", whatever the real MIME
    // type is.
    val part = MultipartBody.Part.createFormData("file", "photo.jpg", body)
    // Nothing here catches exceptions, so read errors and upload failures reach the caller of this
    // suspend function.
    return api.upload(part).url
}

// Tab passe le focus au champ suivant ; Maj+Tab garde le comportement par défaut.
private fun Modifier.tabNext(next: FocusRequester): Modifier =
    onPreviewKeyEvent { event ->
        if (event.type == KeyEventType.KeyDown && event.key == Key.Tab && !event.isShiftPressed) {
            // Returning true consumes the key event, so the default Tab focus move does not also
            // run. Key-up events and Shift+Tab return false and keep their normal handling.
            next.requestFocus(); true
        } else false
    }

/** Pilule de sélection — remplie (primary) avec coche si sélectionnée. */
@Composable
private fun ChartePill(selected: Boolean, label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(28.dp)
    // The fill switches to the primary color only when the pill is selected.
    val bg = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
    val fg = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
    // When selected, the border matches the fill so the pill looks solid; otherwise the outline
    // color draws its edge.
    val border = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
    Row(
        modifier
            .background(bg, shape)
            .border(1.dp, border, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The check mark has no content description, so the label text alone carries the meaning
        // for accessibility.
        if (selected) {
            Icon(Icons.Filled.Check, null, modifier = Modifier.size(16.dp), tint = fg)
        }
        Text(label, color = fg, fontWeight = FontWeight.SemiBold)
    }
}

/** "" si vide, sinon +243 suivi des 9 derniers chiffres saisis. */
internal fun normalizePhone(raw: String): String =
    if (raw.isBlank()) "" else "+243" + raw.filter { it.isDigit() }.takeLast(9)

/** Champ mot de passe masqué. */
@Composable
internal fun PasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier,
    isError: Boolean = false,
) {
    // PasswordVisualTransformation only masks what is drawn. onValueChange still receives the real
    // typed text, and the keyboard type asks the IME for a password keyboard.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label) },
        isError = isError,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        singleLine = true,
    )
}

/** Ligne photo cliquable : miniature une fois choisie, libellé, puis « Choisir » ou « Changer ». */
@Composable
private fun PhotoField(label: String, uri: Uri?, bitmap: Bitmap?, onPick: () -> Unit) {
    // The whole row is clickable, so tapping the thumbnail, the label or the action text all open
    // the picker.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onPick)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // No thumbnail while nothing is picked or the image does not decode.
        bitmap?.let { Image(it.asImageBitmap(), contentDescription = null, modifier = Modifier.size(48.dp)) }
        // weight(1f) lets the label take the free width, which pins the action text to the row's
        // end.
        Text(label, modifier = Modifier.weight(1f))
        // The action text follows the Uri, not the bitmap, so a picked file that fails to decode
        // still reads "Changer".
        Text(if (uri == null) "Choisir" else "Changer", color = MaterialTheme.colorScheme.primary)
    }
}

/**
 * Composes the registration form. The account type drives which sections appear, and the email
 * must pass the OTP check before the password fields and submit button are shown.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(
    container: AppContainer,
    scope: CoroutineScope,
    onLoggedIn: () -> Unit,
    onBack: () -> Unit,
) {
    // Read once here; used later from the non-composable callbacks below.
    val context = androidx.compose.ui.platform.LocalContext.current
    // Starts as a passenger account. The holder is kept as its own value so it can be handed to
    // launchRegistration, while the delegated var below is what the composition reads and writes.
    val accountTypeState = rememberSaveable { mutableStateOf("PASSENGER") }
    var accountType by accountTypeState
    // Whether the business-type entries are listed in the account-type menu.
    val showOtherTypesState = rememberSaveable { mutableStateOf(false) }
    // Saved with rememberSaveable, so the expanded type list survives rotation.
    var showOtherTypes by showOtherTypesState
    // State: is the "Type de compte" dropdown currently open? The field IS the
    // dropdown — this state only drives its expanded/collapsed menu.
    val accountTypeExpandedState = remember { mutableStateOf(false) }
    // Uses plain remember, not rememberSaveable, so an open menu comes back closed after a
    // configuration change, unlike the saved form values.
    var accountTypeExpanded by accountTypeExpandedState
    val firstNameState = rememberSaveable { mutableStateOf("") }
    var firstName by firstNameState
    val lastNameState = rememberSaveable { mutableStateOf("") }
    var lastName by lastNameState
    val phoneState = rememberSaveable { mutableStateOf("") }
    var phone by phoneState
    // Date de naissance — stored as "yyyy-MM-dd", typed or picked from the calendar.
    val birthDateState = rememberSaveable { mutableStateOf("") }
    var birthDate by birthDateState
    // Calendar dialog visibility.
    val showDatePickerState = remember { mutableStateOf(false) }
    var showDatePicker by showDatePickerState
    // Holds the displayed city name, not its code, and starts on "Kinshasa".
    val cityState = rememberSaveable { mutableStateOf("Kinshasa") }
    var city by cityState
    val cityExpandedState = remember { mutableStateOf(false) }
    var cityExpanded by cityExpandedState
    // Commune — picked from the communes of the selected city.
    val communeState = rememberSaveable { mutableStateOf("") }
    // Empty until a commune is picked. The read-only field shows this value as it is.
    var commune by communeState
    val communeExpandedState = remember { mutableStateOf(false) }
    var communeExpanded by communeExpandedState
    // Maps the displayed city name to its code through CITIES, then looks up that code's communes.
    // "Matadi" gives "matadi" and the single "Centre-ville" entry, while a name missing from
    // CITIES falls back to the Kinshasa list.
    val communesForCity = COMMUNES_BY_CITY[CITIES.firstOrNull { it.first == city }?.second ?: "kinshasa"]
        ?: emptyList()
    val passwordState = rememberSaveable { mutableStateOf("") }
    var password by passwordState
    val confirmPasswordState = rememberSaveable { mutableStateOf("") }
    var confirmPassword by confirmPasswordState
    val emailState = rememberSaveable { mutableStateOf("") }
    var email by emailState

    // ── Email OTP flow ──────────────────────────────────────────────
    // The user requests a code for the typed email, enters it and taps
    // "Vérifier". Once verified, the password section and the submit button
    // appear. Changing the email resets the verification.
    val emailVerifiedState = rememberSaveable { mutableStateOf(false) }
    // Gates the password section and the submit button, and hides the OTP controls once true.
    var emailVerified by emailVerifiedState
    val otpSentState = rememberSaveable { mutableStateOf(false) }
    // Chooses between the "send code" button (false) and the code entry row (true).
    var otpSent by otpSentState
    val otpState = rememberSaveable { mutableStateOf("") }
    var otp by otpState
    val otpLoadingState = remember { mutableStateOf(false) }
    // Set before each OTP request is launched, so both OTP buttons disable at once and cannot
    // start a second request while one is running.
    var otpLoading by otpLoadingState

    // Sex — MALE | FEMALE, empty until the user picks one.
    val sexState = rememberSaveable { mutableStateOf("") }
    // The submit check never reads it, so an individual account can be sent with no sex chosen.
    var sex by sexState

    // Organization-specific fields (Business / Restaurant / Épicerie).
    val businessNameState = rememberSaveable { mutableStateOf("") }
    var businessName by businessNameState
    val addressState = rememberSaveable { mutableStateOf("") }
    var address by addressState
    val motoPlateState = rememberSaveable { mutableStateOf("") }
    // Plate and brand are shown and required only for WEWA accounts.
    var motoPlate by motoPlateState
    val motoBrandState = rememberSaveable { mutableStateOf("") }
    var motoBrand by motoBrandState

    // WEWA-specific fields. URIs come from the document-picker launchers.
    val selfieUriState = rememberSaveable { mutableStateOf<Uri?>(null) }
    // A Uri is Parcelable, so rememberSaveable can keep the picked file across configuration
    // changes.
    var selfieUri by selfieUriState
    val licenseUriState = rememberSaveable { mutableStateOf<Uri?>(null) }
    var licenseUri by licenseUriState
    val carteRoseUriState = rememberSaveable { mutableStateOf<Uri?>(null) }
    var carteRoseUri by carteRoseUriState
    // Business/Épicerie-specific photos (optional). Picker reuses the same
    // GetContent contract as the WEWA documents.
    val profilePhotoUriState = rememberSaveable { mutableStateOf<Uri?>(null) }
    var profilePhotoUri by profilePhotoUriState
    val coverPhotoUriState = rememberSaveable { mutableStateOf<Uri?>(null) }
    var coverPhotoUri by coverPhotoUriState
    val loadingState = remember { mutableStateOf(false) }
    // Disables the submit button and switches its label while registration runs. It is not saved,
    // so it resets to false after recreation.
    var loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    // One message slot shared by the OTP section and the submit section. Whichever of the two is
    // visible shows it.
    var error by errorState

    // Document pickers — one launcher per photo, each stores the picked URI.
    val selfieLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        selfieUri = uri
    }
    // GetContent delivers null when the user backs out of the picker, and each launcher assigns
    // that null directly, so cancelling clears an earlier pick.
    val licenseLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        licenseUri = uri
    }
    val carteRoseLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        carteRoseUri = uri
    }
    val profilePhotoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        profilePhotoUri = uri
    }
    val coverPhotoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        coverPhotoUri = uri
    }

    // Focus chain — one FocusRequester per field, linked with tabNext.
    val rFirstName    = remember { FocusRequester() }
    // Remembered so the same requester instances survive recomposition. A requester only points at
    // a field while that field is composed, and the account type and OTP state decide which fields
    // are composed.
    val rLastName     = remember { FocusRequester() }
    val rBirthDate    = remember { FocusRequester() }
    val rBusinessName = remember { FocusRequester() }
    val rAddress      = remember { FocusRequester() }
    val rPhone        = remember { FocusRequester() }
    val rCity         = remember { FocusRequester() }
    val rCommune      = remember { FocusRequester() }
    val rEmail        = remember { FocusRequester() }
    val rOtp          = remember { FocusRequester() }
    val rPassword     = remember { FocusRequester() }
    val rConfirmPw    = remember { FocusRequester() }
    // There is no requester for the plate field, so the Tab chain never lands on it. Tab from the
    // plate moves to the brand.
    val rMotoBrand    = remember { FocusRequester() }

    // Calendar state for the date of birth.
    val datePickerState = rememberDatePickerState(initialSelectedDateMillis = null)

    // Each of these flags is recomputed from accountType on every recomposition, so switching type
    // swaps the sections at once without clearing values typed in hidden fields.
    val isWewa = accountType == "WEWA"
    // Restaurant and Épicerie are business-like; together with Business they use
    // the organization-style form (a single name field + address + photos) —
    // only the company noun differs at the label level.
    val isBusinessLike = accountType == "RESTAURANT" || accountType == "EPICERIE"
    val isBusiness = accountType == "BUSINESS"
    // True for BUSINESS, RESTAURANT and EPICERIE. It picks the identity block, shows the photo
    // section and changes which fields the submit check requires.
    val usesOrgProfile = isBusinessLike || isBusiness

    // Digits typed after the 243 country code; drives the phone hint.
    val digits = phone.filter { it.isDigit() }.removePrefix("243")
    // Also passed to launchRegistration as phoneValid, so the hint under the field and the
    // registration see the same result.
    val drcPhone = isDrcPhone(phone)

    // Date-picker modal dialog — only rendered when the calendar button is tapped.
    if (showDatePicker) {
        // DatePicker reports the picked day as midnight UTC in millis, so formatting in UTC keeps
        // that same calendar day. Formatting in a zone west of UTC would show the previous day.
        // DATE_FORMAT writes ASCII digits so the result matches the yyyy-MM-dd check. Confirming
        // with no day picked closes the dialog and leaves birthDate as it was.
        androidx.compose.material3.DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                RegisterDatePickerButton(datePickerState, birthDateState, showDatePickerState)
            },
            dismissButton = {
                androidx.compose.material3.TextButton(
                    onClick = { showDatePicker = false },
                    content = CancelLabel,
                )
            },
        ) {
            // datePickerState is created outside this if, so reopening the dialog shows the last
            // day picked.
            androidx.compose.material3.DatePicker(state = datePickerState)
        }
    }

    // imePadding keeps the focused inputs above the keyboard.
    Box(
        Modifier
            .fillMaxSize()
            .imePadding(),
        contentAlignment = Alignment.TopStart,
    ) {
    // verticalScroll comes before padding, so the 20 dp inset scrolls together with the content.
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            // Scrollable so the whole form (password fields, submit button, etc.)
            // stays reachable even on small screens or when the keyboard covers
            // the lower fields.
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Back + title.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Calls onBack directly without clearing any form state.
            IconButton(onClick = onBack, content = BackIcon)
            Text(
                "Cr\u00e9er un compte",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            )
        }

        Spacer(Modifier.height(16.dp))

        // Type de compte — the field IS the dropdown (taps + arrow icon).
        Text(
            "Type de compte",
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(8.dp))
        // onExpandedChange toggles the menu when the anchor field is tapped.
        ExposedDropdownMenuBox(
            expanded = accountTypeExpanded,
            onExpandedChange = { accountTypeExpanded = it },
        ) {
            // Read-only with an empty onValueChange, so the only way to change the value is the
            // menu. The shown text is typeLabel of the stored code.
            OutlinedTextField(
                value = typeLabel(accountType),
                onValueChange = {},
                readOnly = true,
                modifier = Modifier
                    .menuAnchor()
                    .fillMaxWidth()
                    .tabNext(if (usesOrgProfile) rBusinessName else rFirstName),
                textStyle = MaterialTheme.typography.bodyLarge.copy(
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                ),
                label = AccountTypeLabel,
                trailingIcon = { AccountTypeArrowIcon(accountTypeExpandedState) },
            )
            ExposedDropdownMenu(
                expanded = accountTypeExpanded,
                onDismissRequest = { accountTypeExpanded = false },
            ) {
                // Business-type entries stay folded until the user asks for them.
                val items = if (showOtherTypes) {
                    // The order here sets the menu order and differs from PRIMARY_TYPES +
                    // OTHER_TYPES, where BUSINESS comes last.
                    listOf("PASSENGER", "WEWA", "BUSINESS", "RESTAURANT", "EPICERIE")
                } else {
                    listOf("PASSENGER", "WEWA")
                }
                // The current type is marked with bold text and the primaryContainer background.
                items.forEach { item ->
                    val selected = item == accountType
                    // Selecting an item stores its code and closes the menu. Fields of the
                    // previous type keep their values in state.
                    DropdownMenuItem(
                        text = {
                            Text(
                                text = typeLabel(item),
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                            )
                        },
                        onClick = {
                            accountType = item
                            accountTypeExpanded = false
                        },
                        modifier = Modifier
                            .background(
                                if (selected) MaterialTheme.colorScheme.primaryContainer
                                else MaterialTheme.colorScheme.surface,
                            ),
                    )
                }
                // This entry grows the list in place without closing the menu. Once showOtherTypes
                // is true the entry disappears, and nothing here sets it back to false.
                if (!showOtherTypes) {
                    DropdownMenuItem(
                        text = { Text("Autres types\u2026") },
                        onClick = { showOtherTypes = true },
                    )
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        // Identity section — for organizations (Business / Restaurant / Épicerie)
        // there's a single company-name field + address; the photos section below
        // lets them upload a profile + cover photo. For individual accounts the
        // first/last name + birth date + sex fields are shown instead.
        if (usesOrgProfile) {
            // BUSINESS says "entreprise", while RESTAURANT and EPICERIE say "commerce".
            Text(
                if (isBusiness) "Votre entreprise" else "Votre commerce",
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = businessName,
                onValueChange = { businessName = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(rBusinessName)
                    .tabNext(rAddress),
                label = {
                    Text(if (isBusiness) "Nom de l'entreprise" else "Nom du commerce")
                },
                singleLine = true,
            )
            Spacer(Modifier.height(12.dp))
            // Not marked singleLine, so the address can wrap over several lines. Tab goes straight
            // to the phone field.
            OutlinedTextField(
                value = address,
                onValueChange = { address = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(rAddress)
                    .tabNext(rPhone),
                label = FullAddressFieldLabel,
            )
        } else {
            // Tab order: first name → last name → birth date → phone.
            OutlinedTextField(
                value = firstName,
                onValueChange = { firstName = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(rFirstName)
                    .tabNext(rLastName),
                label = FirstNameFieldLabel,
                singleLine = true,
            )
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = lastName,
                onValueChange = { lastName = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(rLastName)
                    .tabNext(rBirthDate),
                label = LastNameFieldLabel,
                singleLine = true,
            )

            Spacer(Modifier.height(12.dp))
            // An empty value counts as valid because the date is optional. Only the digit-dash
            // shape is tested, so "1995-3-14" is flagged while "1995-03-14" passes.
            val birthDateValid = birthDate.isEmpty() ||
                birthDate.matches(Regex("^\\d{4}-\\d{2}-\\d{2}$"))
            // Input is cut at the first character that is neither a digit nor "-", then capped at
            // 10 characters, the length of yyyy-MM-dd. Pasting "1995/03/14" keeps only "1995".
            OutlinedTextField(
                value = birthDate,
                onValueChange = { v ->
                    val filtered = v.takeWhile { it.isDigit() || it == '-' }.take(10)
                    birthDate = filtered
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(rBirthDate)
                    .tabNext(rPhone),
                label = BirthDateFieldLabel,
                placeholder = BirthDatePlaceholder,
                trailingIcon = {
                    IconButton(onClick = { showDatePicker = true }, content = DatePickerIcon)
                },
                isError = !birthDateValid,
                supportingText = {
                    if (!birthDateValid) Text("Format : AAAA-MM-JJ (ex : 1995-03-14)")
                },
                singleLine = true,
            )

            // Sex pill picker — Homme / Femme.
            Spacer(Modifier.height(8.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text("Sexe :", style = MaterialTheme.typography.bodyLarge)
                Spacer(Modifier.width(12.dp))
                // Stores the codes MALE or FEMALE. Tapping the selected pill again keeps it
                // selected, so the choice can be switched but not cleared.
                ChartePill(
                    selected = sex == "MALE",
                    label = "Homme",
                    onClick = { sex = "MALE" },
                )
                Spacer(Modifier.width(8.dp))
                ChartePill(
                    selected = sex == "FEMALE",
                    label = "Femme",
                    onClick = { sex = "FEMALE" },
                )
            }
            Spacer(Modifier.height(12.dp))
        }

        // Phone field — DRC number, with real-time validation.
        OutlinedTextField(
            value = phone,
            onValueChange = { phone = it },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(rPhone)
                .tabNext(rCity),
            label = PhoneFieldLabel,
            placeholder = PhonePlaceholder,
            isError = phone.isNotEmpty() && !drcPhone,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Phone,
            ),
            singleLine = true,
            supportingText = {
                when {
                    // The when branches are checked in order: empty first, then valid, then too
                    // few digits, then invalid.
                    phone.isBlank() ->
                        Text("\u00c9crivez +243 suivi de 9 chiffres (ex : +243123456789)")
                    drcPhone ->
                        Text(
                            "Num\u00e9ro valide \u2713",
                            color = MaterialTheme.colorScheme.primary,
                        )
                    // The count uses the digits left after removing a leading 243. "+243 81234"
                    // leaves "81234" and shows "Encore 4"; "0812" has no 243 prefix to remove and
                    // shows "Encore 5".
                    digits.length < 9 ->
                        Text("Encore ${9 - digits.length} chiffre(s) apr\u00e8s +243")
                    else ->
                        Text("Num\u00e9ro invalide : commencez par +243 puis 9 chiffres")
                }
            },
        )

        Spacer(Modifier.height(12.dp))

        // City — one of CITIES; picking a city clears the commune.
        ExposedDropdownMenuBox(
            expanded = cityExpanded,
            onExpandedChange = { cityExpanded = it },
        ) {
            // Read-only, showing the city's display name. Changes come only from the dropdown
            // items.
            OutlinedTextField(
                value = city,
                onValueChange = {},
                readOnly = true,
                modifier = Modifier
                    .menuAnchor()
                    .fillMaxWidth()
                    .focusRequester(rCity)
                    .tabNext(rCommune),
                label = CityFieldLabel,
                trailingIcon = { CityTrailingIcon(cityExpandedState) },
            )
            ExposedDropdownMenu(
                expanded = cityExpanded,
                onDismissRequest = { cityExpanded = false },
            ) {
                CityDropdownItems(cityState, communeState, cityExpandedState)
            }
        }

        Spacer(Modifier.height(12.dp))

        // Commune — choices come from the selected city.
        ExposedDropdownMenuBox(
            expanded = communeExpanded,
            onExpandedChange = { communeExpanded = it },
        ) {
            OutlinedTextField(
                value = commune,
                onValueChange = {},
                readOnly = true,
                label = CommuneFieldLabel,
                modifier = Modifier
                    .menuAnchor()
                    .fillMaxWidth()
                    .focusRequester(rCommune)
                    .tabNext(rEmail),
                trailingIcon = { CommuneTrailingIcon(communeExpandedState) },
            )
            ExposedDropdownMenu(
                expanded = communeExpanded,
                onDismissRequest = { communeExpanded = false },
            ) {
                // communesForCity is recomputed on every recomposition, so the menu always lists
                // the communes of the city currently selected.
                CommuneDropdownItems(communesForCity, communeState, communeExpandedState)
            }
        }

        Spacer(Modifier.height(12.dp))

        // Email field — editing it resets the OTP verification.
        OutlinedTextField(
            value = email,
            onValueChange = { email = it; emailVerified = false; otpSent = false },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(rEmail)
                .tabNext(rOtp),
            label = EmailFieldLabel,
            singleLine = true,
        )

        // Shown only while an email is typed and not yet verified. Clearing the email hides the
        // OTP controls and the error line under them.
        if (email.isNotBlank() && !emailVerified) {
            Spacer(Modifier.height(8.dp))
            if (!otpSent) {
                Button(
                    onClick = {
                        val trimmedEmail = email.trim()
                        val validEmail = trimmedEmail.matches(Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$"))
                        if (!validEmail) { error = "Adresse email invalide"; return@Button }
                        otpLoading = true
                        error = null
                        scope.launch {
                            // sendEmailOtp catches network and API errors, clears otpLoading and shows the message.
                            sendEmailOtp(container, trimmedEmail, otpSentState, errorState, otpLoadingState)
                        }
                    },
                    enabled = !otpLoading,
                    shape = MaterialTheme.shapes.extraLarge,
                ) {
                    Text(if (otpLoading) "Envoi…" else "Recevoir le code de vérification")
                }
            } else {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The NumberPassword keyboard masks the digits. rOtp is attached only while
                    // this row is composed.
                    OutlinedTextField(
                        value = otp,
                        onValueChange = { otp = it },
                        modifier = Modifier
                            .weight(1f)
                            .focusRequester(rOtp)
                            .tabNext(rPassword),
                        label = RegisterCodeFieldLabel,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        singleLine = true,
                    )
                    // Only the trimmed length is checked here, so "12345" is rejected locally. The
                    // holders are passed so the coroutine can set verified, reset the OTP state
                    // and report errors after the click has returned.
                    Button(
                        onClick = {
                            val trimmedEmail = email.trim()
                            val code = otp.trim()
                            if (code.length != 6) { error = "Code à 6 chiffres"; return@Button }
                            otpLoading = true
                            error = null
                            scope.launch {
                                verifyEmailOtp(
                                    container, trimmedEmail, code, emailVerifiedState, otpSentState, otpState,
                                    errorState, otpLoadingState,
                                )
                            }
                        },
                        enabled = !otpLoading,
                        modifier = Modifier.height(56.dp),
                        shape = MaterialTheme.shapes.extraLarge,
                    ) { Text(if (otpLoading) "…" else "Vérifier") }
                }
                // Goes back to the "send code" button and clears the typed code and the error. The
                // email text is kept.
                androidx.compose.material3.TextButton(onClick = {
                    otpSent = false; otp = ""; error = null
                }) { Text("Modifier") }
            }
            // The error shown above the submit button is out of sight until the email is verified.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }

        // This confirmation and the OTP block use opposite conditions on emailVerified, so only
        // one of them is shown at a time.
        if (emailVerified) {
            Spacer(Modifier.height(8.dp))
            Text(
                "Email vérifié ✓",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // WEWA-only — required documents + motorcycle details.
        if (isWewa) {
            Spacer(Modifier.height(20.dp))
            Text(
                "Documents du conducteur",
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(8.dp))
            // The thumbnail is decoded from the Uri during composition, each time this section
            // recomposes.
            PhotoField(
                label = "Photo de vous",
                uri = selfieUri,
                bitmap = loadThumb(context, selfieUri),
                onPick = { selfieLauncher.launch("image/*") },
            )
            PhotoField(
                label = "Permis de conduire",
                uri = licenseUri,
                bitmap = loadThumb(context, licenseUri),
                onPick = { licenseLauncher.launch("image/*") },
            )
            PhotoField(
                label = "Carte rose (motocyclette)",
                uri = carteRoseUri,
                bitmap = loadThumb(context, carteRoseUri),
                onPick = { carteRoseLauncher.launch("image/*") },
            )

            Spacer(Modifier.height(20.dp))
            Text("La moto", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            // Tab from the plate moves to the brand, and Tab from the brand jumps back up to the
            // phone field.
            OutlinedTextField(
                value = motoPlate,
                onValueChange = { motoPlate = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .tabNext(rMotoBrand),
                label = PlateFieldLabel,
                singleLine = true,
            )
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = motoBrand,
                onValueChange = { motoBrand = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(rMotoBrand)
                    .tabNext(rPhone),
                label = MotoBrandFieldLabel,
                singleLine = true,
            )
        }

        // Business / Restaurant / Épicerie — optional profile + cover photo uploads,
        // each shown with a thumbnail once picked.
        if (usesOrgProfile) {
            Spacer(Modifier.height(20.dp))
            Text(
                if (isBusiness) "Photos de l'entreprise" else "Photos du commerce",
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(8.dp))
            // Both photos are optional. The submit check does not look at them.
            PhotoField(
                label = "Photo de profil (facultatif)",
                uri = profilePhotoUri,
                bitmap = loadThumb(context, profilePhotoUri),
                onPick = { profilePhotoLauncher.launch("image/*") },
            )
            PhotoField(
                label = "Photo de couverture (facultatif)",
                uri = coverPhotoUri,
                bitmap = loadThumb(context, coverPhotoUri),
                onPick = { coverPhotoLauncher.launch("image/*") },
            )
        }

        // Password section — only visible once email is verified.
        if (emailVerified) {
            Spacer(Modifier.height(20.dp))
            Text("Sécurité du compte", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            // Arguments are positional: value, change handler, label, then modifier.
            PasswordField(
                password,
                { password = it },
                "Mot de passe",
                Modifier
                    .fillMaxWidth()
                    .focusRequester(rPassword)
                    .tabNext(rConfirmPw),
            )
            Spacer(Modifier.height(12.dp))
            // A mismatch is flagged only once something is typed in the confirmation, so an empty
            // confirmation is not marked as an error.
            val confirmMismatch = confirmPassword.isNotEmpty() && confirmPassword != password
            PasswordField(
                confirmPassword,
                { confirmPassword = it },
                "Confirmer le mot de passe",
                Modifier
                    .fillMaxWidth()
                    .focusRequester(rConfirmPw)
                    .tabNext(rConfirmPw), // last field — stays put
                confirmMismatch,
            )

            Spacer(Modifier.height(24.dp))

            // Surface the error above the submit button so the user sees it after a failed attempt.
            error?.let { msg ->
                Text(
                    msg,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(8.dp))
            }

            // The phone is handed over as a new state holding normalizePhone's result, so
            // "0812345678" becomes "+243812345678" while the typed text stays unchanged. Every
            // other field goes as its live holder.
            Button(
                onClick = {
                    // Client-side required-field check.
                    val missing = when {
                        // The first branch that matches supplies the only message shown. An empty
                        // business name is reported before any later problem.
                        usesOrgProfile && businessName.isBlank() -> "Nom de l'entreprise requis"
                        !usesOrgProfile && firstName.isBlank() -> "Prénom requis"
                        !usesOrgProfile && lastName.isBlank() -> "Nom requis"
                        !usesOrgProfile && phone.isBlank() -> "Téléphone requis"
                        // The birth date is optional, but when it is given it must have the
                        // yyyy-MM-dd shape.
                        !usesOrgProfile && !birthDate.isBlank() && !birthDate.matches(Regex("^\\d{4}-\\d{2}-\\d{2}$")) -> "Format date de naissance invalide (AAAA-MM-JJ)"
                        // The DRC number check applies only to individual accounts, so
                        // organization accounts are not blocked here on the phone number.
                        !usesOrgProfile && !drcPhone -> "Numéro invalide — +243 suivi de 9 chiffres"
                        email.isBlank() -> "Email requis"
                        !emailVerified -> "Validez votre email (code OTP) avant de continuer"
                        password.isBlank() -> "Mot de passe requis"
                        // The mismatch check runs before the length check. "abc"/"abd" reports the
                        // mismatch, while "abc"/"abc" reaches the 8-character rule.
                        password != confirmPassword -> "Les mots de passe ne correspondent pas"
                        password.length < 8 -> "Mot de passe : 8 caractères minimum"
                        // The WEWA documents and moto details are checked in form order, so the
                        // first missing item is the one reported.
                        isWewa && selfieUri == null -> "Photo requise"
                        isWewa && licenseUri == null -> "Permis de conduire requis"
                        isWewa && carteRoseUri == null -> "Carte rose requise"
                        isWewa && motoPlate.isBlank() -> "Numéro de plaque requis"
                        isWewa && motoBrand.isBlank() -> "Marque de moto requise"
                        // The address is required only for organizations and is checked last.
                        usesOrgProfile && address.isBlank() -> "Adresse requise"
                        else -> null
                    }
                    if (missing != null) {
                        // The message appears above the submit button, since this button exists
                        // only after the email is verified.
                        error = missing
                        return@Button
                    }
                    // The launcher sets loading and clears the error; submitRegistration then checks the
                    // form again, uploads the photos, registers and saves the session before onLoggedIn.
                    launchRegistration(
                        scope = scope, loading = loadingState, error = errorState,
                        phoneValid = drcPhone, usesOrgProfile = usesOrgProfile, isWewa = isWewa,
                        container = container, context = context, onLoggedIn = onLoggedIn,
                        phone = mutableStateOf(normalizePhone(phone)), password = passwordState,
                        confirmPassword = confirmPasswordState, commune = communeState, email = emailState,
                        emailVerified = emailVerifiedState, businessName = businessNameState, address = addressState,
                        firstName = firstNameState, lastName = lastNameState, birthDate = birthDateState,
                        sex = sexState,
                        selfieUri = selfieUriState, licenseUri = licenseUriState, carteRoseUri = carteRoseUriState,
                        motoPlate = motoPlateState, city = cityState, accountType = accountTypeState,
                        profilePhotoUri = profilePhotoUriState, coverPhotoUri = coverPhotoUriState,
                        motoBrand = motoBrandState,
                    )
                },
                enabled = !loading,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = MaterialTheme.shapes.extraLarge, // full pill
            ) {
                // The label and the enabled state both follow loading, so the button stays
                // disabled while registration runs.
                Text(if (loading) "Création…" else "Créer le compte")
            }

            // Bottom spacer so the submit button can scroll clear of the screen edge.
            Spacer(Modifier.height(32.dp))
            }
        }
    }
}
