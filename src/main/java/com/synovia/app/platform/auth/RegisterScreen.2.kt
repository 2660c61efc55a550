package com.synovia.app.platform.auth

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.synovia.app.di.AppContainer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Display name of each supported city, paired with its COMMUNES_BY_CITY key.
private val CITIES = listOf(
    "Kinshasa" to "kinshasa",
    "Bunia" to "bunia",
    "Matadi" to "matadi",
    "Muanda" to "muanda",
)

/**
 * Registration form for every account type. The identity fields, documents and checks depend on
 * accountType. The password section and the submit button appear only after the email is verified
 * by OTP. onLoggedIn runs after a successful register call, and onBack leaves without submitting.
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
    // One of PASSENGER, WEWA, BUSINESS, RESTAURANT, EPICERIE. Every type check below compares
    // against these exact strings.
    var accountType by rememberSaveable { mutableStateOf("PASSENGER") }
    // Whether the business-type entries are listed in the account-type menu.
    var showOtherTypes by rememberSaveable { mutableStateOf(false) }
    // State: is the "Type de compte" dropdown currently open? The field IS the
    // dropdown — this state only drives its expanded/collapsed menu.
    var accountTypeExpanded by remember { mutableStateOf(false) }
    var firstName by rememberSaveable { mutableStateOf("") }
    var lastName by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    // Date de naissance — stored as "yyyy-MM-dd", typed or picked from the calendar.
    var birthDate by rememberSaveable { mutableStateOf("") }
    // Calendar dialog visibility.
    var showDatePicker by remember { mutableStateOf(false) }
    // The default must be a CITIES display name; the commune lookup matches on it.
    var city by rememberSaveable { mutableStateOf("Kinshasa") }
    var cityExpanded by remember { mutableStateOf(false) }
    // Commune — picked from the communes of the selected city.
    var commune by rememberSaveable { mutableStateOf("") }
    var communeExpanded by remember { mutableStateOf(false) }
    // City display name is mapped to its COMMUNES_BY_CITY key through CITIES. A name missing from
    // CITIES falls back to the "kinshasa" key, and a key missing from the map gives an empty list,
    // so the commune menu opens with no entries.
    val communesForCity = COMMUNES_BY_CITY[CITIES.firstOrNull { it.first == city }?.second ?: "kinshasa"]
        ?: emptyList()
    var password by rememberSaveable { mutableStateOf("") }
    var confirmPassword by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }

    // ── Email OTP flow ──────────────────────────────────────────────
    // The user requests a code for the typed email, enters it and taps
    // "Vérifier". Once verified, the password section and the submit button
    // appear. Changing the email resets the verification.
    var emailVerified by rememberSaveable { mutableStateOf(false) }
    // Saved so the code-entry step survives recreation. otpLoading is not saved and resets to
    // false.
    var otpSent by rememberSaveable { mutableStateOf(false) }
    var otp by rememberSaveable { mutableStateOf("") }
    var otpLoading by remember { mutableStateOf(false) }

    // Sex — MALE | FEMALE, empty until the user picks one.
    var sex by rememberSaveable { mutableStateOf("") }

    // Organization-specific fields (Business / Restaurant / Épicerie).
    var businessName by rememberSaveable { mutableStateOf("") }
    var address by rememberSaveable { mutableStateOf("") }
    var motoPlate by rememberSaveable { mutableStateOf("") }
    var motoBrand by rememberSaveable { mutableStateOf("") }

    // WEWA-specific fields. URIs come from the document-picker launchers.
    var selfieUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    var licenseUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    var carteRoseUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // Business/Épicerie-specific photos (optional). Picker reuses the same
    // GetContent contract as the WEWA documents.
    var profilePhotoUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    var coverPhotoUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // Plain remember: loading and error reset on recreation while the saveable field values
    // survive.
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Document pickers — one launcher per photo, each stores the picked URI.
    val selfieLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        selfieUri = uri
    }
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
    val rMotoBrand    = remember { FocusRequester() }

    // Calendar state for the date of birth.
    val datePickerState = rememberDatePickerState(initialSelectedDateMillis = null)

    val isWewa = accountType == "WEWA"
    // Restaurant and Épicerie are business-like; together with Business they use
    // the organization-style form (a single name field + address + photos) —
    // only the company noun differs at the label level.
    val isBusinessLike = accountType == "RESTAURANT" || accountType == "EPICERIE"
    val isBusiness = accountType == "BUSINESS"
    // Decides which identity fields are shown and which required-field rules apply at submit.
    val usesOrgProfile = isBusinessLike || isBusiness

    // Digits typed after the 243 country code; drives the phone hint.
    val digits = phone.filter { it.isDigit() }.removePrefix("243")
    // Validity comes from isDrcPhone. The digits count above only picks which hint to show.
    val drcPhone = isDrcPhone(phone)

    // Date-picker modal dialog — only rendered when the calendar button is tapped.
    if (showDatePicker) {
        // DatePicker reports the picked day as midnight UTC in millis, so formatting in UTC keeps
        // that same calendar day. Formatting in a zone west of UTC would show the previous day.
        // Locale.US keeps the digits ASCII so the result matches the yyyy-MM-dd check. Confirming
        // with no day picked closes the dialog and leaves birthDate as it was.
        androidx.compose.material3.DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                androidx.compose.material3.TextButton(
                    onClick = {
                        datePickerState.selectedDateMillis?.let { millis ->
                            birthDate = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                                .format(Date(millis))
                        }
                        showDatePicker = false
                    },
                ) {
                    Text("OK")
                }
            },
            dismissButton = {
                androidx.compose.material3.TextButton(
                    onClick = { showDatePicker = false },
                ) {
                    Text("Annuler")
                }
            },
        ) {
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
    // verticalScroll comes before padding, so the padding scrolls along with the content.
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
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, contentDescription = null)
            }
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
        ExposedDropdownMenuBox(
            expanded = accountTypeExpanded,
            onExpandedChange = { accountTypeExpanded = it },
        ) {
            // Read-only, so the value changes only through the menu. Tab goes to the first field
            // that is actually composed for the current type.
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
                label = { Text("Type de compte") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = accountTypeExpanded) },
            )
            ExposedDropdownMenu(
                expanded = accountTypeExpanded,
                onDismissRequest = { accountTypeExpanded = false },
            ) {
                // Business-type entries stay folded until the user asks for them.
                val items = if (showOtherTypes) {
                    listOf("PASSENGER", "WEWA", "BUSINESS", "RESTAURANT", "EPICERIE")
                } else {
                    listOf("PASSENGER", "WEWA")
                }
                items.forEach { item ->
                    val selected = item == accountType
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
                // Once opened, the extra types stay listed for this screen, also after recreation.
                // A business-type selection can therefore never be hidden from the menu. Tapping
                // this entry keeps the menu open.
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
            OutlinedTextField(
                value = address,
                onValueChange = { address = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(rAddress)
                    .tabNext(rPhone),
                label = { Text("Adresse") },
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
                label = { Text("Pr\u00e9nom") },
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
                label = { Text("Nom") },
                singleLine = true,
            )

            Spacer(Modifier.height(12.dp))
            // Empty is accepted because the birth date is optional. The pattern only checks the
            // shape, so "1995-13-45" passes here and in the submit check.
            val birthDateValid = birthDate.isEmpty() ||
                birthDate.matches(Regex("^\\d{4}-\\d{2}-\\d{2}$"))
            // takeWhile cuts the input at the first character that is not a digit or '-', so
            // pasting "1995/03/14" leaves "1995". take(10) caps the value at the length of
            // yyyy-MM-dd.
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
                label = { Text("Date de naissance") },
                placeholder = { Text("AAAA-MM-JJ") },
                trailingIcon = {
                    IconButton(onClick = { showDatePicker = true }) {
                        Icon(Icons.Default.DateRange, contentDescription = null)
                    }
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
            label = { Text("T\u00e9l\u00e9phone") },
            placeholder = { Text("+243") },
            isError = phone.isNotEmpty() && !drcPhone,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Phone,
            ),
            singleLine = true,
            supportingText = {
                when {
                    phone.isBlank() ->
                        Text("\u00c9crivez +243 suivi de 9 chiffres (ex : +243123456789)")
                    // Checked before the length branch, so a valid number never shows a
                    // remaining-digit count.
                    drcPhone ->
                        Text(
                            "Num\u00e9ro valide \u2713",
                            color = MaterialTheme.colorScheme.primary,
                        )
                    // Counts digits left after a leading 243. For "+24381" the digits are "81",
                    // giving "Encore 7". "0812345678" keeps all 10 digits and falls to the invalid
                    // message.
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
            OutlinedTextField(
                value = city,
                onValueChange = {},
                readOnly = true,
                modifier = Modifier
                    .menuAnchor()
                    .fillMaxWidth()
                    .focusRequester(rCity)
                    .tabNext(rCommune),
                label = { Text("Ville") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = cityExpanded) },
            )
            ExposedDropdownMenu(
                expanded = cityExpanded,
                onDismissRequest = { cityExpanded = false },
            ) {
                // The commune is cleared because its choices belong to the previously selected
                // city.
                CITIES.forEach { (label, _) ->
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = {
                            city = label
                            commune = ""
                            cityExpanded = false
                        },
                    )
                }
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
                label = { Text("Commune") },
                modifier = Modifier
                    .menuAnchor()
                    .fillMaxWidth()
                    .focusRequester(rCommune)
                    .tabNext(rEmail),
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = communeExpanded) },
            )
            ExposedDropdownMenu(
                expanded = communeExpanded,
                onDismissRequest = { communeExpanded = false },
            ) {
                // Only the first element of each commune pair is shown and stored in commune.
                communesForCity.forEach { (label, _) ->
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = {
                            commune = label
                            communeExpanded = false
                        },
                    )
                }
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
            label = { Text("Email") },
            singleLine = true,
        )

        // The code section exists only for a non-blank, unverified email. Editing the email resets
        // otpSent, so a code is always verified against the current address.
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
                            // Network and parsing exceptions land in onFailure, which clears
                            // otpLoading and shows the message.
                            runCatching {
                                // The client is built on each tap, so it uses whatever base URL
                                // prefs return at that moment.
                                val http = com.synovia.app.platform.api.HttpClient(container.prefs.apiBaseUrl())
                                val api = com.synovia.app.platform.api.SikaApi(http, container.prefs)
                                api.otpSend(trimmedEmail, "REGISTER")
                            }.onSuccess { resp ->
                                if (resp.ok || resp.status == "OTP_SENT") {
                                    otpSent = true
                                    otpLoading = false
                                } else {
                                    otpLoading = false
                                    error = "Échec envoi OTP (${resp.status})"
                                }
                            }.onFailure { e ->
                                otpLoading = false
                                error = "Erreur : ${e.message}"
                            }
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
                    OutlinedTextField(
                        value = otp,
                        onValueChange = { otp = it },
                        modifier = Modifier
                            .weight(1f)
                            .focusRequester(rOtp)
                            .tabNext(rPassword),
                        label = { Text("Code") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        singleLine = true,
                    )
                    // The code must be exactly 6 characters after trimming. Its digits are not
                    // checked here; the number keyboard only suggests them.
                    Button(
                        onClick = {
                            val trimmedEmail = email.trim()
                            val code = otp.trim()
                            if (code.length != 6) { error = "Code à 6 chiffres"; return@Button }
                            otpLoading = true
                            error = null
                            scope.launch {
                                runCatching {
                                    val http = com.synovia.app.platform.api.HttpClient(container.prefs.apiBaseUrl())
                                    val api = com.synovia.app.platform.api.SikaApi(http, container.prefs)
                                    api.otpVerify(trimmedEmail, code)
                                }.onSuccess { resp ->
                                    if (resp.ok) {
                                        emailVerified = true
                                        otpLoading = false
                                    } else if (resp.status == "TOO_MANY_ATTEMPTS") {
                                        otpSent = false
                                        otp = ""
                                        otpLoading = false
                                        error = "Trop de tentatives — reçoit un nouveau code"
                                    } else {
                                        otpLoading = false
                                        error = "Code invalide"
                                    }
                                }.onFailure { e ->
                                    otpLoading = false
                                    error = "Erreur : ${e.message}"
                                }
                            }
                        },
                        enabled = !otpLoading,
                        modifier = Modifier.height(56.dp),
                        shape = MaterialTheme.shapes.extraLarge,
                    ) { Text(if (otpLoading) "…" else "Vérifier") }
                }
                // Returns to the send step for the same email and clears the typed code.
                // Verification is not reached, so emailVerified stays false.
                androidx.compose.material3.TextButton(onClick = {
                    otpSent = false; otp = ""; error = null
                }) { Text("Modifier") }
            }
        }

        // Replaces the code section once the server accepts the code.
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
            // Required for WEWA at submit: selfie, licence and carte rose must all be picked.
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
            // The plate has no FocusRequester, so Tab never lands here. The brand field tabs back
            // to the phone.
            OutlinedTextField(
                value = motoPlate,
                onValueChange = { motoPlate = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .tabNext(rMotoBrand),
                label = { Text("Plaque") },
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
                label = { Text("Marque") },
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
            // No mismatch is flagged while the confirmation is still empty.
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

            // Checks run top to bottom and only the first failing rule is reported. Because of
            // this order, a mismatched confirmation is reported before a password shorter than 8
            // characters, and the WEWA documents are only checked once the password rules pass.
            Button(
                onClick = {
                    // Client-side required-field check.
                    val missing = when {
                        usesOrgProfile && businessName.isBlank() -> "Nom de l'entreprise requis"
                        !usesOrgProfile && firstName.isBlank() -> "Prénom requis"
                        !usesOrgProfile && lastName.isBlank() -> "Nom requis"
                        !usesOrgProfile && phone.isBlank() -> "Téléphone requis"
                        // Same pattern as the live check on the field: an empty birth date passes,
                        // anything else must look like yyyy-MM-dd.
                        !usesOrgProfile && !birthDate.isBlank() && !birthDate.matches(Regex("^\\d{4}-\\d{2}-\\d{2}$")) -> "Format date de naissance invalide (AAAA-MM-JJ)"
                        // Only individual accounts must pass isDrcPhone. For organizations the
                        // phone is neither required nor format-checked here.
                        !usesOrgProfile && !drcPhone -> "Numéro invalide — +243 suivi de 9 chiffres"
                        email.isBlank() -> "Email requis"
                        !emailVerified -> "Validez votre email (code OTP) avant de continuer"
                        password.isBlank() -> "Mot de passe requis"
                        password != confirmPassword -> "Les mots de passe ne correspondent pas"
                        // Counts characters, so an 8-character password of any kind passes.
                        password.length < 8 -> "Mot de passe : 8 caractères minimum"
                        isWewa && selfieUri == null -> "Photo requise"
                        isWewa && licenseUri == null -> "Permis de conduire requis"
                        isWewa && carteRoseUri == null -> "Carte rose requise"
                        isWewa && motoPlate.isBlank() -> "Numéro de plaque requis"
                        isWewa && motoBrand.isBlank() -> "Marque de moto requise"
                        usesOrgProfile && address.isBlank() -> "Adresse requise"
                        else -> null
                    }
                    if (missing != null) {
                        error = missing
                        return@Button
                    }
                    scope.launch {
                        loading = true
                        error = null
                        try {
                            // Organization accounts send the trimmed business name as firstName
                            // and an empty lastName. businessName is also sent in its own field
                            // below, untrimmed.
                            val fn = if (usesOrgProfile) businessName.trim() else firstName.trim()
                            val ln = if (usesOrgProfile) "" else lastName.trim()
                            val normalizedCity = city.replaceFirstChar { c -> c.uppercaseChar() }
                            container.auth.register(
                                type = accountType,
                                firstName = fn,
                                lastName = ln,
                                email = email.trim(),
                                phone = normalizePhone(phone).takeIf { it.isNotEmpty() },
                                address = address.takeIf { it.isNotEmpty() },
                                city = normalizedCity,
                                commune = commune.takeIf { it.isNotEmpty() },
                                password = password,
                                businessName = businessName.takeIf { it.isNotEmpty() },
                                birthDate = birthDate.takeIf { it.isNotEmpty() },
                                sex = sex.takeIf { it.isNotEmpty() },
                                motoPlate = motoPlate.takeIf { it.isNotEmpty() },
                                motoBrand = motoBrand.takeIf { it.isNotEmpty() },
                                selfieUri = selfieUri,
                                licenseUri = licenseUri,
                                carteRoseUri = carteRoseUri,
                                profilePhotoUri = profilePhotoUri,
                                coverPhotoUri = coverPhotoUri,
                                appContext = context,
                            )
                            // Reached only when register returns without throwing. A failure stays
                            // on this screen with the message shown above the button.
                            onLoggedIn()
                        } catch (e: Exception) {
                            // Show the exception class + message above the submit button.
                            val tail = buildString {
                                append(e::class.java.simpleName)
                                e.message?.take(80)?.let { append(": ").append(it) }
                            }
                            val phraskey = "$tail"
                            error = phraskey
                        } finally {
                            // Runs on both success and failure, so the submit button is re-enabled
                            // either way.
                            loading = false
                        }
                    }
                },
                enabled = !loading,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = MaterialTheme.shapes.extraLarge, // full pill
            ) {
                Text(if (loading) "Création…" else "Créer le compte")
            }

            Spacer(Modifier.height(32.dp))
            }
        }
    }
}
