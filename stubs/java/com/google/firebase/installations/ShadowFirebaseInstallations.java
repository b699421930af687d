/*
 * A stand-in for Firebase Installations' side of the push service (Google's installation servers, which give the
 * app's installation its id, can't be had here). A Robolectric shadow of
 * com.google.firebase.installations.FirebaseInstallations, registered in src/test/resources/robolectric.properties:
 * one instance for the process, made without Firebase's component setup; an installation id made on this machine
 * the first time one is asked for, which delete drops (the next getId makes a new one).
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Lazy;
import com.google.firebase.installations.local.PersistedInstallation;
import com.google.firebase.installations.remote.FirebaseInstallationServiceClient;

import java.lang.reflect.Constructor;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseInstallations.class)
public class ShadowFirebaseInstallations {
	private static FirebaseInstallations instance;
	private static String id;

	@Implementation
	protected void __constructor__(ExecutorService background, Executor lightweight, FirebaseApp app,
			FirebaseInstallationServiceClient client, PersistedInstallation persisted, Utils utils, Lazy iidStore,
			RandomFidGenerator fidGenerator) {
	}

	@Implementation
	protected static synchronized FirebaseInstallations getInstance() {
		if (instance == null) {
			try {
				Constructor<FirebaseInstallations> c = FirebaseInstallations.class.getDeclaredConstructor(ExecutorService.class,
						Executor.class, FirebaseApp.class, FirebaseInstallationServiceClient.class, PersistedInstallation.class,
						Utils.class, Lazy.class, RandomFidGenerator.class);
				c.setAccessible(true);
				instance = c.newInstance(null, null, null, null, null, null, null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	@Implementation
	protected synchronized Task<String> getId() {
		if (id == null) id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
		return Tasks.forResult(id);
	}

	@Implementation
	protected synchronized Task<Void> delete() {
		id = null;
		return Tasks.forResult(null);
	}
}
