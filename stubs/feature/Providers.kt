// Stand-in for the simulated glasses' feature and advertisement services (the glasses are not
// available here).
package feature

import android.content.Context
import config.CompletionTracker

class FeatureProvider(val context: Context, val tracker: CompletionTracker)

class AdvertisementProvider(val context: Context, val tracker: CompletionTracker)
