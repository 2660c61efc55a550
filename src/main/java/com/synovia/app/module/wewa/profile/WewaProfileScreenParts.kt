/*
 * Holds the profile screen's composable parts as properties, each built once on first use of the
 * object by wrapping a part instance in a composable lambda with its own fixed key and tracking
 * off, then cast to the composable type its caller expects.
 */
package com.synovia.app.module.wewa.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Keyed, untracked composable lambdas shared by the profile screen.
@Suppress("UNCHECKED_CAST")
internal object WewaProfileScreenParts {
    /**
     * The two button labels take a RowScope receiver so they can be passed as row content, while
     * the three motorbike parts take none.
     */
    val signOutButtonLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-817107907, false, SignOutButtonLabel()) as @Composable RowScope.() -> Unit

    val motoPlatePlaceholder: @Composable () -> Unit =
        composableLambdaInstance(1681407136, false, MotoPlatePlaceholder()) as @Composable () -> Unit

    val motoBrandPlaceholder: @Composable () -> Unit =
        composableLambdaInstance(1538613399, false, MotoBrandPlaceholder()) as @Composable () -> Unit

    val motoColourLabel: @Composable () -> Unit =
        composableLambdaInstance(-1490283112, false, MotoColourLabel()) as @Composable () -> Unit

    val submitApplicationButtonLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(280143862, false, SubmitApplicationButtonLabel()) as @Composable RowScope.() -> Unit
}
