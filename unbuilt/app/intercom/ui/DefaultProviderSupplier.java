/*
 * One Function0 class serves many default-value suppliers, and the int kind chosen at construction
 * selects what each invoke does. Some kinds return a shared constant, some build a fresh object
 * per call, two throw, several read a static field and return null, and the rest delegate to
 * static methods of plugin and SDK classes. The instance holds no other state, so it behaves the
 * same on every call apart from the random values of kinds 6 and 14.
 */
package app.intercom.ui;

import R0.L5_2;

import io.flutter.plugins.firebase.analytics.FirebaseAnalyticsHostApi;
import io.flutter.plugins.googlesignin.GoogleSignInApi;
import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApi;
import io.flutter.plugins.videoplayer.AndroidVideoPlayerApi;
import io.flutter.plugins.videoplayer.VideoPlayerInstanceApi;
import io.intercom.android.sdk.AppIdentityInjector;
import io.intercom.android.sdk.m5.conversation.usecase.FallbackPollingUseCase;
import io.intercom.android.sdk.m5.conversation.usecase.PushNotificationsBannerUseCase;
import io.intercom.android.sdk.m5.conversation.usecase.SendMediaUseCase;
import io.intercom.android.sdk.m5.conversation.usecase.TrackLastReceivedPartsUseCase;
import io.intercom.android.sdk.post.PostActivityV2;
import io.intercom.android.sdk.survey.ui.components.ErrorComponentKt;
import io.intercom.android.sdk.survey.ui.components.SurveyComponentKt;

import java.util.LinkedHashMap;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DefaultProviderSupplier implements Function0 {

    /**
     * Fixed per instance. Values 0 to 28 select their own case, and every other int, negative ones
     * included, falls to the default branch.
     */
    public final int kind;

    public DefaultProviderSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0 -> {
                return T0.Y_2.a;
            }
            case 1 -> {
                // The same fifteen styles are passed twice.
                return new L5_2(
                        T0.X_2.d,
                        T0.X_2.e,
                        T0.X_2.f,
                        T0.X_2.g,
                        T0.X_2.h,
                        T0.X_2.i,
                        T0.X_2.m,
                        T0.X_2.n,
                        T0.X_2.o,
                        T0.X_2.a,
                        T0.X_2.b,
                        T0.X_2.c,
                        T0.X_2.j,
                        T0.X_2.k,
                        T0.X_2.l,
                        T0.X_2.d,
                        T0.X_2.e,
                        T0.X_2.f,
                        T0.X_2.g,
                        T0.X_2.h,
                        T0.X_2.i,
                        T0.X_2.m,
                        T0.X_2.n,
                        T0.X_2.o,
                        T0.X_2.a,
                        T0.X_2.b,
                        T0.X_2.c,
                        T0.X_2.j,
                        T0.X_2.k,
                        T0.X_2.l
                );
            }
            case 2 -> {
                // U0.t_2.d is called with the message before the exception is thrown, so kind 2
                // never returns normally.
                U0.t_2.d("Unexpected call to default provider");
                throw new La.h_2(0);
            }
            case 3 -> {
                // Kind 3 also always throws, here an IllegalStateException.
                throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
            }
            case 4 -> {
                return new unnamed.f_2();
            }
            case 5 -> {
                // Returns null after reading the static field, and that read initialises Z2.a_2 if
                // it has not been initialised yet. Kinds 8, 9, 11, 12 and 13 follow the same
                // pattern with other classes.
                U0.B_2 b = Z2.a_2.a;
                return null;
            }
            case 6 -> {
                // Each call produces a new random UUID string, so two invocations of the same
                // instance differ.
                String string = UUID.randomUUID().toString();
                return string;
            }

            case 7 -> {
                return Unit.a;
            }

            case 8 -> {
                U0.B_2 b = d.l_2.a;
                return null;
            }

            case 9 -> {
                U0.B_2 b = d.m_2.a;
                return null;
            }

            case 10 -> {
                // Each call gets its own empty LinkedHashMap, so results from separate calls share
                // no entries.
                return new d1.e_2(new LinkedHashMap<>());
            }

            case 11 -> {
                U0.d1_2 first = d1.i_2.a;
                return null;
            }

            case 12 -> {
                U0.d1_2 a = f1.d_2.a;
                return null;
            }

            case 13 -> {
                U0.d1_2 a = f1.f_2.a;
                return null;
            }

            case 14 -> {
                // getClass on bb.d_2.d throws NullPointerException if that field is null, before
                // any number is drawn.
                bb.d_2.d.getClass();
                // If nextInt(n) yields 0 to n-1, the result runs from 65536 up to 2147418111 +
                // 65536 = 2147483647, which is Integer.MAX_VALUE, so the addition cannot overflow.
                return bb.d_2.e.a().nextInt(2147418112) + 65536;
            }

            case 15 -> {
                // Kinds 15 through 28 and the default each return whatever the named static method
                // returns, with no further processing here.
                return FirebaseAnalyticsHostApi.Companion.u();
            }

            case 16 -> {
                return GoogleSignInApi.Companion.b();
            }

            case 17 -> {
                return SharedPreferencesAsyncApi.Companion.h();
            }

            case 18 -> {
                return AndroidVideoPlayerApi.Companion.g();
            }

            case 19 -> {
                return VideoPlayerInstanceApi.Companion.f();
            }

            case 20 -> {
                return AppIdentityInjector.k();
            }

            case 21 -> {
                return FallbackPollingUseCase.a();
            }

            case 22 -> {
                return PushNotificationsBannerUseCase.a();
            }

            case 23 -> {
                return SendMediaUseCase.a();
            }

            case 24 -> {
                return TrackLastReceivedPartsUseCase.a();
            }

            case 25 -> {
                return PostActivityV2.i();
            }

            case 26 -> {
                return ErrorComponentKt.d();
            }

            case 27 -> {
                return SurveyComponentKt.a();
            }

            case 28 -> {
                return SurveyComponentKt.m();
            }

            default -> {
                return SurveyComponentKt.b();
            }
        }
    }
}
