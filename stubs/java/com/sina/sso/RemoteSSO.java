// Stand-in for the Weibo app's remote SSO service interface (an AIDL interface): where its sign-in activity lives.
package com.sina.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteSSO extends IInterface {

	String getPackageName() throws RemoteException;

	String getActivityName() throws RemoteException;

	public abstract static class Stub extends Binder implements RemoteSSO {

		private static final String DESCRIPTOR = "com.sina.sso.RemoteSSO";
		static final int TRANSACTION_getPackageName = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getActivityName = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * 同一进程内返回服务对象本身，否则返回经 Binder 调用的代理
		 */
		public static RemoteSSO asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof RemoteSSO) {
				return (RemoteSSO) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_getPackageName || code == TRANSACTION_getActivityName) {
				data.enforceInterface(DESCRIPTOR);
				reply.writeNoException();
				reply.writeString(code == TRANSACTION_getPackageName ? getPackageName() : getActivityName());
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements RemoteSSO {

			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getPackageName() throws RemoteException {
				return call(TRANSACTION_getPackageName);
			}

			@Override
			public String getActivityName() throws RemoteException {
				return call(TRANSACTION_getActivityName);
			}

			private String call(int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(code, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
