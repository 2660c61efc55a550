package com.synovia.app.platform.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File

/**
 * Creates a unique cache-dir URI for camera capture.
 * The file is stored under `cacheDir/camera/sika_<timestamp>.jpg` and
 * served via FileProvider so other apps (the camera) can write to it.
 */
fun newCameraUri(context: Context): Uri {
    // mkdirs runs every time because the cache dir can be cleared between captures; it does
    // nothing when the folder exists.
    val cacheDir = File(context.cacheDir, "camera").apply { mkdirs() }
    // The millisecond timestamp keeps each capture in its own file; two captures in the same
    // millisecond would share one.
    val photoFile = File(cacheDir, "sika_${System.currentTimeMillis()}.jpg")
    // The authority must match the provider declared for this package, or getUriForFile throws.
    return FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        photoFile
    )
}

/**
 * Simple dialog asking the user whether to pick from gallery or open the camera.
 */
@Composable
fun PhotoSourceDialog(
    onDismiss: () -> Unit,
    onPicked: (PhotoSource) -> Unit
) {
    // confirmButton is empty because picking a source both closes the dialog and starts the
    // action.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        title = { Text("Add Photo") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = { onPicked(PhotoSource.GALLERY) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Choose from Gallery") }
                OutlinedButton(
                    onClick = { onPicked(PhotoSource.CAMERA) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Take with Camera") }
            }
        }
    )
}

/**
 * Returns a lambda that opens a source-chooser when invoked.
 *
 * * [onPhoto] receives the URI of the picked/captured photo; a cancelled
 *   gallery pick delivers null, a cancelled capture delivers nothing.
 * * The dialog itself is rendered inside this composable, so no wrapping
 *   Box is needed by the caller.
 */
@Composable
fun rememberPhotoPicker(onPhoto: (Uri?) -> Unit): () -> Unit {
    val context = LocalContext.current
    var showSource by remember { mutableStateOf(false) }
    // The capture target is kept in state because TakePicture reports only success, not the URI it
    // wrote to; saved, so it outlives an activity recreated while the camera is in front.
    val cameraUriRef = rememberSaveable { mutableStateOf<Uri?>(null) }

    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { onPhoto(it) }
    )

    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture(),
        onResult = { success ->
            if (success) onPhoto(cameraUriRef.value)
        }
    )

    // This branch handles the first camera request; launchCamera goes straight to capture when the
    // permission is already held.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { granted ->
            when {
                granted -> {
                    // A fresh URI is made only once permission is granted, so a denied request
                    // leaves no file behind.
                    val uri = newCameraUri(context)
                    cameraUriRef.value = uri
                    cameraLauncher.launch(uri)
                }
                else -> { /* permission denied — nothing to do */ }
            }
        }
    )

    // -- dialog --
    // Composed here whenever the returned lambda has set `showSource`.
    if (showSource) {
        PhotoSourceDialog(
            onDismiss = { showSource = false },
            onPicked = { source ->
                showSource = false
                when (source) {
                    // GetContent delivers null when the user backs out, and that null is passed on
                    // unchanged.
                    PhotoSource.GALLERY -> galleryLauncher.launch("image/*")
                    PhotoSource.CAMERA -> launchCamera(
                        context, cameraLauncher, permissionLauncher, cameraUriRef
                    )
                }
            }
        )
    }

    // Return the lambda that triggers the dialog. The lambda itself does
    // nothing but flip `showSource`.
    val openDialog: () -> Unit = {
        showSource = true
    }
    return openDialog
}

private fun launchCamera(
    context: Context,
    cameraLauncher: ActivityResultLauncher<Uri>,
    permissionLauncher: ActivityResultLauncher<String>,
    cameraUriRef: MutableState<Uri?>
) {
    val hasPermission = ContextCompat.checkSelfPermission(
        context, Manifest.permission.CAMERA
    ) == PackageManager.PERMISSION_GRANTED

    // The permission is checked at launch time, not when composing, so a grant or revoke made in
    // settings is picked up.
    if (hasPermission) {
        val uri = newCameraUri(context)
        cameraUriRef.value = uri
        cameraLauncher.launch(uri)
    } else {
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

// --------------------------------------------------------------------------
// Reusable photo action button
// --------------------------------------------------------------------------

/**
 * A full-width outlined button that opens a "Choose from Gallery" /
 * "Take with Camera" dialog.
 *
 * - [onPhoto] receives the picked/captured [Uri]; a cancelled gallery pick
 *   delivers `null`.
 */
@Composable
fun PhotoActionButton(
    text: String,
    onPhoto: (Uri?) -> Unit,
    modifier: Modifier = Modifier
) {
    // Each button gets its own launchers and dialog state, so several buttons on one screen do not
    // share results.
    val openPicker = rememberPhotoPicker(onPhoto)
    OutlinedButton(
        onClick = { openPicker() },
        modifier = modifier.fillMaxWidth()
    ) {
        Text(text, color = MaterialTheme.colorScheme.primary)
    }
}
