/*
 * Wraps the device policy service binder so that three of its calls are intercepted. The device
 * owner lookup and the pending system update notice return null without reaching the service. The
 * storage encryption status call has its first argument replaced with the host package name and
 * then goes on to the real method. The annotation switches logging on for the whole class.
 */
package com.seltatra.gaia.client.devicepolicy;

import android.os.IInterface;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.base.AutoLog;
import com.seltatra.gaia.client.hook.MethodHook;
import com.seltatra.gaia.genum.AutoLogSetting;

import java.lang.reflect.Method;

import lombok.SneakyThrows;

@AutoLog(value = AutoLogSetting.AlWAYS_ON)
public class DevicePolicyHooks extends AnnotatedProxyFactory<IInterface> {

	public DevicePolicyHooks(IInterface target) {
		super(target);
	}

	@Override
	protected void installHooks() {
		addHook(new GetStorageEncryptionStatusHook());

		addHook(new NotifyPendingSystemUpdateHook());
		addHook(new GetDeviceOwnerComponentHook());
	}

	private static class GetDeviceOwnerComponentHook extends MethodHook {

		@Override
		public String getMethodName() {
			return "getDeviceOwnerComponent";
		}

		@Override
		public Object invokeMethod(Object proxy, Method method, Object... args) {
			// Returning null here means callers see no device owner component.
			return null;
		}
	}

	private static class NotifyPendingSystemUpdateHook extends MethodHook {

		@Override
		public String getMethodName() {
			return "notifyPendingSystemUpdate";
		}

		@Override
		public Object invokeMethod(Object proxy, Method method, Object... args) {
			return null;
		}
	}

	private static class GetStorageEncryptionStatusHook extends MethodHook {

		@Override
		public String getMethodName() {
			return "getStorageEncryptionStatus";
		}

		// Replaces the first argument before calling through
		@SneakyThrows
		@Override
		public Object invokeMethod(Object proxy, Method method, Object... args) {
			// Assumes the call carries at least one argument; an empty args array would throw here
			// before the real method runs.
			args[0] = ClientContext.get().getHostPackageName();
			// Checked exceptions from reflection, such as InvocationTargetException, are rethrown
			// unchecked because of @SneakyThrows.
			return method.invoke(proxy, args);
		}

	}
}
