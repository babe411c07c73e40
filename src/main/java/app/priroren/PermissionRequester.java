/*
 * Coroutine body that asks the session's permission launcher for one Permission. If a launcher is
 * present, it invokes it and leaves pendingResult for a later reply. Without one, it answers the
 * waiting Flutter call with NO_LAUNCHER and clears the field. invoke makes a fresh instance for
 * the continuation and runs the body, which never suspends.
 */
package app.priroren;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import device.Permission;
import app.permission.PermissionLauncher;
import kotlin.ResultKt;

import io.flutter.plugin.common.MethodChannel.Result;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PermissionRequester extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final Permission permission;
    public final WearablesSession host;

    public PermissionRequester(WearablesSession wearablesSession, Permission permission, Continuation continuation) {
        super(2, continuation);

        this.host = wearablesSession;
        this.permission = permission;
    }

    @Override
    public final Object invokeSuspend(Object $result) {

        ResultKt.throwOnFailure($result);


        WearablesSession session = this.host;
        PermissionLauncher launcher = session.permissionLauncher;

        if (launcher != null) {
            launcher.invoke(this.permission);
        } else {
            Result result = session.pendingResult;
            if (result != null) {
                result.error("NO_LAUNCHER", "Permission launcher not set", null);
            }

            // Cleared even when it was already null, so this Result cannot be answered a second
            // time through the field.
            session.pendingResult = null;
        }

        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        PermissionRequester copy = new PermissionRequester(this.host, this.permission, continuation);

        // The scope value passed to create is kept on the new instance, not on the template it was
        // created from.
        copy.scope = value;

        return copy;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PermissionRequester) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
