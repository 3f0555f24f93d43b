package com.pelnevio.zone;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets Robolectric (the host here) run the activities of an ActivityGroup or TabActivity as Android does, named
 * in robolectric.properties.
 */
public class ActivityGroupShadows {

	/** on SDK 35 a launch asks the package manager for the SDK sandbox, a call Robolectric does not answer */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Answering false lets every launch take the usual path instead of the sandbox lookup.
			return false;
		}
	}

	/** an activity that a group started has the group as its parent */
	@Implements(Activity.class)
	public static class GroupChild extends ShadowActivity {
		@Override
		@Implementation
		protected Activity getParent() {
			Activity parent = super.getParent();
			// When Robolectric has recorded no parent, this falls back to the mParent field that
			// Android fills when a group starts the child.
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/** a group inside a group (a tab of tabs) has its group as its parent too, and runs Android's own TabActivity */
	@Implements(TabActivity.class)
	public static class GroupTabs extends GroupChild {
	}

	/**
	 * The group itself is shadowed too, so a group started inside another group also finds its
	 * parent.
	 */
	@Implements(ActivityGroup.class)
	public static class Group extends GroupChild {
	}
}
