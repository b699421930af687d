/*
 * A stand-in for the push service's side of Firebase Messaging (Google's servers and Play services, which give the
 * device its token and keep its topic subscriptions, can't be had here). A Robolectric shadow of
 * com.google.firebase.messaging.FirebaseMessaging, registered in src/test/resources/robolectric.properties: one
 * instance for the process, made without Firebase's component setup (hence this package: the constructor it
 * replaces takes the package's own types); a token made on this machine the first time
 * one is asked for (deleteToken drops it, the next getToken makes a new one); the topics subscribed to, kept.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.inject.Provider;

import java.lang.reflect.Constructor;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {
	private static FirebaseMessaging instance;
	private static String token;
	/** the topics this device is subscribed to */
	public static final Set<String> topics = new LinkedHashSet<>();

	@Implementation
	protected void __constructor__(FirebaseApp app, FirebaseInstanceIdInternal iid, Provider transport, Subscriber subscriber,
			Metadata metadata, GmsRpc rpc, Executor task, Executor io, Executor fileIo) {
	}

	@Implementation
	protected static synchronized FirebaseMessaging getInstance() {
		if (instance == null) {
			try {
				Constructor<FirebaseMessaging> c = FirebaseMessaging.class.getDeclaredConstructor(FirebaseApp.class,
						FirebaseInstanceIdInternal.class, Provider.class, Subscriber.class, Metadata.class, GmsRpc.class, Executor.class,
						Executor.class, Executor.class);
				c.setAccessible(true);
				instance = c.newInstance(null, null, null, null, null, null, null, null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	@Implementation
	protected synchronized Task<String> getToken() {
		if (token == null) token = UUID.randomUUID().toString().replace("-", "");
		return Tasks.forResult(token);
	}

	@Implementation
	protected synchronized Task<Void> deleteToken() {
		token = null;
		return Tasks.forResult(null);
	}

	@Implementation
	protected Task<Void> subscribeToTopic(String topic) {
		synchronized (topics) { topics.add(topic); }
		return Tasks.forResult(null);
	}

	@Implementation
	protected Task<Void> unsubscribeFromTopic(String topic) {
		synchronized (topics) { topics.remove(topic); }
		return Tasks.forResult(null);
	}
}
