/*
 * Bundles many small callbacks into one class: each instance holds a kind number plus two objects,
 * target and payload, and each interface method casts those two to the types it needs and performs
 * one action. Methods that switch on kind pick their branch from it, while the rest ignore kind
 * and always treat target and payload the same way. The actions include chaining Commons IO
 * functions, building Firebase components, completing futures, writing Health service binder
 * calls, reading and deleting transport events in SQLite, and showing or dismissing dialogs on a
 * fragment. Calls share no state beyond the three final fields set in the constructor, so a kind
 * paired with the wrong argument types fails with ClassCastException at the cast.
 */
package app.dispatch2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.Trace;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.health.platform.client.impl.AggregateDataCallback;
import androidx.health.platform.client.impl.DeleteDataCallback;
import androidx.health.platform.client.impl.FilterGrantedPermissionsCallback;
import androidx.health.platform.client.impl.InsertDataCallback;
import androidx.health.platform.client.permission.Permission;
import androidx.health.platform.client.request.AggregateDataRequest;
import androidx.health.platform.client.request.DeleteDataRequest;
import androidx.health.platform.client.request.RequestContext;
import androidx.health.platform.client.request.UpsertDataRequest;
import androidx.health.platform.client.service.IHealthDataService;
import androidx.health.platform.client.proto.PermissionProto;

import app.zalretec.ConfirmClickListener;
import app.health.service.ServiceBinder;
import app.log.CrashReporter;
import app.registry.RegistryComponent;
import app.ralrazo.dialog.DurationPickerDialog;
import app.ralrazo.dialog.MonitorTypeDialog;
import app.ralrazo.dialog.SuspendingCallback;
import app.ralrazo.dialog.ValuePickerDialog;
import app.versions.LibraryVersion;
import executors.TaskExecutor;
import filter.LowPassFilter;
import kotlin.jvm.functions.Function0;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;
import healthclient.HealthClient;
import jobfutures.CompletionCallback;
import kotlin.Unit;
import persistence.DailyDataStorer;
import persistence.DatabaseFunction;
import persistence.MetadataEntry;
import persistence.StoreConfig;
import sandbox.measurement.CancelFlagListener;
import sandbox.measurement.GuardedTask;
import sandbox.measurement.ThreadExecutor;
import com.google.common.util.concurrent.SettableFuture;
import training.TrainingGroup;
import strings.ActionType;
import upload.EventUploader;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.mivatec.presentation.ui.fragment.ralrazo.RalraZoFragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.time.chrono.ChronoZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.Job;
import java.util.function.Supplier;

import org.apache.commons.io.file.PathUtils;
import org.apache.commons.io.filefilter.AgeFileFilter;
import org.apache.commons.io.filefilter.EmptyFileFilter;
import org.apache.commons.io.filefilter.HiddenFileFilter;
import org.apache.commons.io.filefilter.SizeFileFilter;
import org.apache.commons.io.function.IOBiConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOQuadFunction;
import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.IOTriConsumer;
import org.apache.commons.io.function.IOTriFunction;

/**
 * Shared callback implementation; {@code kind} selects what each entry point does.
 */
public final class TaggedDispatcher implements OnCompleteListener, Continuation, ComponentFactory, Resolver, SynchronizationGuard.CriticalSection, DatabaseFunction, IOSupplier, IOBiConsumer,
		IOTriConsumer, IOTriFunction, ServiceBinder {

	/**
	 * Chooses the branch in the methods that switch on it; it must match the types put in target
	 * and payload, because each branch casts them without checking.
	 */
	public final int kind;

	/**
	 * Main object each action works on, such as the function to chain, the health client, the
	 * event store or the fragment.
	 */
	public final Object target;

	/**
	 * Second object paired with target: the argument, request, follow-up function or return value,
	 * depending on which method and kind use it.
	 */
	public final Object payload;

	/**
	 * Ignores kind: target's consumer runs first and payload's runs next on the same two
	 * arguments; if the first throws IOException, the second never runs.
	 */
	@Override
	public final void accept(final Object object, final Object object0) throws IOException {
		((IOBiConsumer) this.target).andThen((IOBiConsumer) this.payload).accept(object, object0);
	}

	@Override
	public final Object apply(final Object object, final Object object0, final Object object1) throws IOException {
		// Ignores kind: target is applied to the three arguments and its result is fed to payload,
		// whose result is returned.
		return ((IOTriFunction) this.target).andThen((IOFunction) this.payload).apply(object, object0, object1);
	}

	@Override
	public final Object create(final ComponentContainer container) {
		// Kind 3 builds a LibraryVersion from the name in target and a version that payload's
		// extractor reads from the Context; every other kind delegates to the wrapped component's
		// own factory.
		switch (this.kind) {
		case 3:
			final Context context = (Context) container.get(Context.class);
			final String auxagent = ((LibraryVersionComponent.VersionExtractor) this.payload).extract(context);
			return new LibraryVersion((String) this.target, auxagent);
		default:
			final String string = (String) this.target;
			final Component subgraph = (Component) this.payload;
			try {
				// The trace section is named by target, and endSection sits in finally so begin
				// and end stay paired on this thread even when the factory throws.
				Trace.beginSection(string);
				return subgraph.getFactory().create(container);
			}
			finally {
				Trace.endSection();
			}
		}
	}

	@Override
	public final Object attachCompleter(final Completer object) {
		switch (this.kind) {
		// Kind 4 ties the completer to a coroutine Job; the handler is registered with
		// onCancelling false and invokeImmediately true, so a Job that has already finished
		// reports at once. Payload is returned as the future's tag.
		case 4:
			final Job job = (Job) this.target;
			final CompletionCallback completionCallback = new CompletionCallback(1, object, job);
			job.invokeOnCompletion(false, true, completionCallback);
			return this.payload;
		default:
			// Default kind: the flag starts false and is shared by the cancellation listener and
			// the guarded task, which lets the task running payload's function on target's
			// executor see that the future was cancelled.
			final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
			final CancelFlagListener cancelListener = new CancelFlagListener(atomicBoolean, 1);
			final ThreadExecutor directExecutor = ThreadExecutor.INSTANCE;
			// The listener is attached before the task is queued, so a cancel that arrives before
			// the executor starts the task is still recorded.
			object.addCancellationListener(cancelListener, directExecutor);
			final GuardedTask guardedTask = new GuardedTask(atomicBoolean, object, (Function0) this.payload, 1);
			((Executor) this.target).execute(guardedTask);
			// Unit serves as the tag for this branch.
			return Unit.INSTANCE;
		}
	}

	/**
	 * Kinds 22 and 23 as the reset task calls them when it is done (billing's DispatchRunnable kind
	 * 23): the confirm dialog is dismissed.
	 */
	public final void dispatch() {
		dismissDialogIfShown();
	}

	public final void dismissDialogIfShown() {
		// Both branches apply the same test: the dialog in payload is dismissed only while the
		// fragment held by target's listener is added, resumed, not being removed and not
		// detached, so no dismiss is attempted once the host has left the screen.
		switch (this.kind) {
		case 22:
			final Fragment parentFragmentManager = ((ConfirmClickListener) this.target).fragment;
			if (parentFragmentManager.isAdded() && parentFragmentManager.isResumed() && !parentFragmentManager.isRemoving()
					&& !parentFragmentManager.isDetached()) {
				((DialogInterface) this.payload).dismiss();
			}

			return;
		default:
			final Fragment parentFragmentManager2 = ((ConfirmClickListener) this.target).fragment;
			if (parentFragmentManager2.isAdded() && parentFragmentManager2.isResumed() && !parentFragmentManager2.isRemoving()
					&& !parentFragmentManager2.isDetached()) {
				((DialogInterface) this.payload).dismiss();
			}

		}

		return;
	}

	/**
	 * Kinds 10 to 14 and 16 each hand payload to the target's own file or function helper; any
	 * other kind uses the Supplier form.
	 */
	@Override
	public final Object get() throws IOException {
		switch (this.kind) {
		case 10:
			// Kind 10: true when the file in target is newer than the date-time in payload.
			return PathUtils.isNewer(((File) this.target).toPath(), ((ChronoZonedDateTime) this.payload));
		case 11:
			// Kinds 11 to 14 run a filter on the path with null attributes; Commons IO path
			// filters return a FileVisitResult here rather than a boolean.
			return ((AgeFileFilter) this.target).accept(((Path) this.payload), null);
		case 12:
			return ((EmptyFileFilter) this.target).accept(((Path) this.payload), null);
		case 13:
			return ((HiddenFileFilter) this.target).accept(((Path) this.payload), null);
		case 14:
			return ((SizeFileFilter) this.target).accept(((Path) this.payload), null);
		case 16:
			// Kind 16 composes target after payload's IO supplier and calls it at once, so the
			// value is target applied to whatever the supplier yields.
			return ((IOFunction) this.target).compose((IOSupplier) this.payload).get();
		default:
			// Same as kind 16, but payload is a plain Supplier, which cannot throw IOException.
			return ((IOFunction) this.target).compose((Supplier) this.payload).get();
		}
	}

	/**
	 * Ignores kind and the task's outcome: the Intent in payload goes to target's callback
	 * whenever the task completes, whether it succeeded or failed.
	 */
	@Override
	public final void onComplete(final Task task) {
		((ResultCallback) this.target).onResult(((Intent) this.payload));
	}

	@Override
	public final Object then(final Task task) {
		switch (this.kind) {
		// Kind 1: the && reads getResult only on API 26 and up; otherwise the original task is
		// returned untouched, and a resend yields a new task continued on a fresh TaskExecutor.
		case 1:
			// On API 26+ a result of 402 makes the intent go out again through the dispatcher
			return PlatformVersion.isAtLeastO() && ((Integer) task.getResult()).intValue() == 402
					? RequestDispatcher.bindAndSend((Context) this.target, (Intent) this.payload)
							.continueWith(new TaskExecutor(0), new RegistryComponent(10))
					: task;
		default:
			// Default kind: when the task finishes, the entry for the key is removed from the
			// dispatcher's pending map while the dispatcher's monitor is held, and then the task
			// is passed through unchanged.
			final RequestDispatcher dispatcher = (RequestDispatcher) this.target;
			final String key = (String) this.payload;
			synchronized (dispatcher) {
				((Map) dispatcher.pending).remove(key);
				return task;
			}
		}
	}

	@Override
	public final void bindService(final IInterface iInterface, final SettableFuture resultFuture) throws RemoteException {
		// Each kind writes one Health service call by hand: interface token, the request context
		// from the client in target, the request or permission list, then a callback that
		// completes resultFuture. The callback type shows the call: kind 24 filters granted
		// permissions, 25 aggregates, 26 inserts and the default deletes.
		final IHealthDataService healthDataProxy = (IHealthDataService) iInterface;
		switch (this.kind) {
		case 24: {
			final HealthClient healthClient = (HealthClient) this.target;
			final Set auxset = (Set) this.payload;
			final RequestContext contextParameters = healthClient.requestContext();
			final Set<PermissionProto.Permission> set2 = auxset;
			// Each proto permission is wrapped in a Permission; the capacity hint is the set's
			// size, and 10 is used only for a non-collection.
			final ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(set2, 10));
			final Iterator iterator2 = set2.iterator();
			while (iterator2.hasNext()) {
				final PermissionProto.Permission permission = (PermissionProto.Permission) iterator2.next();
				final Permission permission4 = new Permission(permission);
				list.add(permission4);
			}

			final List value = CollectionsKt.toList(((List) list));
			final FilterGrantedPermissionsCallback callback = new FilterGrantedPermissionsCallback(resultFuture);
			final IHealthDataService service = healthDataProxy;
			// getClass here works as a null check on the proxy before any Parcel is taken.
			service.getClass();
			// Both parcels come from the pool and are recycled in finally, so they go back even
			// when transact or readException throws.
			final Parcel data = Parcel.obtain();
			final Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("androidx.health.platform.client.service.IHealthDataService");
				data.writeTypedObject(contextParameters, 0);
				// The list is written as a count followed by each element as a typed object, and
				// the receiving side must read it in that order.
				final int size = value.size();
				data.writeInt(size);
				for (int index = 0; index < size; index++) {
					data.writeTypedObject((Parcelable) value.get(index), 0);
				}
				data.writeStrongInterface(callback);
				// A blocking call with flags 0; the actual result arrives later through the
				// callback, while readException rethrows any exception the service wrote into the
				// reply.
				service.asBinder().transact(23, data, reply, 0);
				reply.readException();
			}
			finally {
				reply.recycle();
				data.recycle();
			}
			return;
		}
		// Same layout as kind 24, with one aggregate request and transaction code 16.
		case 25: {
			final HealthClient healthClient2 = (HealthClient) this.target;
			final AggregateDataRequest aggregateRequest = (AggregateDataRequest) this.payload;
			final RequestContext contextParameters2 = healthClient2.requestContext();
			final AggregateDataCallback callback = new AggregateDataCallback(resultFuture);
			final IHealthDataService service = healthDataProxy;
			service.getClass();
			final Parcel data = Parcel.obtain();
			final Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("androidx.health.platform.client.service.IHealthDataService");
				data.writeTypedObject(contextParameters2, 0);
				data.writeTypedObject(aggregateRequest, 0);
				data.writeStrongInterface(callback);
				service.asBinder().transact(16, data, reply, 0);
				reply.readException();
			}
			finally {
				reply.recycle();
				data.recycle();
			}
			return;
		}
		// Same layout, with the upsert request, an insert callback and transaction code 10.
		case 26: {
			final HealthClient healthClient3 = (HealthClient) this.target;
			final UpsertDataRequest upsertRequest = (UpsertDataRequest) this.payload;
			final RequestContext contextParameters3 = healthClient3.requestContext();
			final InsertDataCallback callback = new InsertDataCallback(resultFuture);
			final IHealthDataService service = healthDataProxy;
			service.getClass();
			final Parcel data = Parcel.obtain();
			final Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("androidx.health.platform.client.service.IHealthDataService");
				data.writeTypedObject(contextParameters3, 0);
				data.writeTypedObject(upsertRequest, 0);
				data.writeStrongInterface(callback);
				service.asBinder().transact(10, data, reply, 0);
				reply.readException();
			}
			finally {
				reply.recycle();
				data.recycle();
			}
			return;
		}
		// Same layout, with the delete request, a delete callback and transaction code 11.
		default: {
			final HealthClient healthClient4 = (HealthClient) this.target;
			final DeleteDataRequest deleteRequest = (DeleteDataRequest) this.payload;
			final RequestContext contextParameters4 = healthClient4.requestContext();
			final DeleteDataCallback callback = new DeleteDataCallback(resultFuture);
			final IHealthDataService service = healthDataProxy;
			service.getClass();
			final Parcel data = Parcel.obtain();
			final Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("androidx.health.platform.client.service.IHealthDataService");
				data.writeTypedObject(contextParameters4, 0);
				data.writeTypedObject(deleteRequest, 0);
				data.writeStrongInterface(callback);
				service.asBinder().transact(11, data, reply, 0);
				reply.readException();
			}
			finally {
				reply.recycle();
				data.recycle();
			}
			return;
		}
		}

	}

	@Override
	public final Object execute() {
		switch (this.kind) {
		// Kind 7 deletes the stored events whose ids are in payload; an empty iterable is skipped,
		// so no statement runs without ids.
		case 7:
			final DailyDataStorer eventStore = (DailyDataStorer) ((EventUploader) this.target).eventStore;
			eventStore.getClass();
			final Iterable list2 = (Iterable) this.payload;
			if (list2.iterator().hasNext()) {
				final String str = "DELETE FROM events WHERE _id in " + DailyDataStorer.inClause(list2);
				eventStore.database().compileStatement(str).execute();
			}

			return null;
		default:
			// Default kind: each map value is an Integer widened to long and recorded against its
			// key in the uploader's metrics store; null is returned in both branches.
			final EventUploader uploader = (EventUploader) this.target;
			uploader.getClass();
			// Each entry maps a key to the number of events dropped for an invalid payload
			for (Map.Entry entry : (Set<Map.Entry>) ((Map) this.payload).entrySet()) {
				final int i2 = ((Integer) entry.getValue()).intValue();
				final LogEventDropped.Reason invalid_PAYLOD = LogEventDropped.Reason.INVALID_PAYLOD;
				final DailyDataStorer dailyDataStorer = (DailyDataStorer) uploader.metricsStore;
				dailyDataStorer.recordDropped((long) i2, invalid_PAYLOD, (String) entry.getKey());
			}

			return null;
		}
	}

	public final void showDialog(final int n, final int i) {
		// Ignores kind: n indexes a TrainingGroup in payload's list, and i picks the dialog (1
		// duration picker, 2 monitor type, 3 value picker); any other i does nothing.
		final Fragment ralraZoFragment = (RalraZoFragment) this.target;
		ralraZoFragment.getClass();
		final List list = (List) this.payload;
		switch (i) {
		case 1:
			try {
				final FragmentManager parentFragmentManager = ralraZoFragment.getParentFragmentManager();
				parentFragmentManager.getClass();
				// The transaction is committed empty, and only if no fragment is tagged DIALOG
				// yet, so at most one of these dialogs is shown at a time.
				final FragmentTransaction transaction = parentFragmentManager.beginTransaction();
				if (parentFragmentManager.findFragmentByTag("DIALOG") == null) {
					transaction.commit();
					DurationPickerDialog durationPickerDialog = new DurationPickerDialog();
					Bundle bundle = new Bundle();
					// Monitor type and extra mode are passed as ordinals and size as a double; an
					// index out of range throws and lands in the catch below.
					bundle.putInt("monitortype_key", ActionType.ordinalOf(((TrainingGroup) list.get(n)).monitorType));
					bundle.putInt("extra_key", ActionType.ordinalOf(((TrainingGroup) list.get(n)).extraMode));
					bundle.putDouble("size_key", ((TrainingGroup) list.get(n)).size);
					durationPickerDialog.setArguments(bundle);
					// LowPassFilter is used as the selection holder that carries the fragment,
					// list and position to the dialog.
					LowPassFilter lowPassFilter = new LowPassFilter();
					lowPassFilter.owner = ralraZoFragment;
					lowPassFilter.items = list;
					lowPassFilter.position = n;
					durationPickerDialog.selectionHolder = lowPassFilter;
					durationPickerDialog.show(parentFragmentManager, "DIALOG");
					// Running pending transactions now makes the DIALOG tag visible at once, so a
					// quick second tap finds it and does not stack a second dialog.
					parentFragmentManager.executePendingTransactions();
				}
			} catch (Exception e) {
				// Any failure, such as a bad index or a fragment-manager state error, is reported
				// here rather than crashing.
				CrashReporter.report(e);
			}
			break;
		case 2:
			try {
				final FragmentManager parentFragmentManager = ralraZoFragment.getParentFragmentManager();
				parentFragmentManager.getClass();
				final FragmentTransaction transaction = parentFragmentManager.beginTransaction();
				if (parentFragmentManager.findFragmentByTag("DIALOG") == null) {
					transaction.commit();
					MonitorTypeDialog monitorTypeDialog = new MonitorTypeDialog();
					// The dialog gets the same index, fragment and list through its
					// SuspendingCallback.
					monitorTypeDialog.selectionState = new SuspendingCallback(n, ralraZoFragment, list);
					monitorTypeDialog.show(parentFragmentManager, "DIALOG");
					parentFragmentManager.executePendingTransactions();
				}
			} catch (Exception e) {
				CrashReporter.report(e);
			}
			break;
		case 3:
			try {
				final FragmentManager parentFragmentManager = ralraZoFragment.getParentFragmentManager();
				parentFragmentManager.getClass();
				final FragmentTransaction transaction = parentFragmentManager.beginTransaction();
				if (parentFragmentManager.findFragmentByTag("DIALOG") == null) {
					transaction.commit();
					ValuePickerDialog valuePickerDialog = new ValuePickerDialog();
					Bundle bundle = new Bundle();
					// The group's current count seeds the picker's value.
					bundle.putInt("value", ((TrainingGroup) list.get(n)).count);
					valuePickerDialog.setArguments(bundle);
					valuePickerDialog.selectionState = new SuspendingCallback(n, ralraZoFragment, list);
					valuePickerDialog.show(parentFragmentManager, "DIALOG");
					parentFragmentManager.executePendingTransactions();
				}
			} catch (Exception e) {
				CrashReporter.report(e);
			}
			break;
		default:
		}
	}

	@Override
	public final void accept(final Object object, final Object object0, final Object object1) throws IOException {
		((IOTriConsumer) this.target).andThen((IOTriConsumer) this.payload).accept(object, object0, object1);
	}

	public final Object apply(final Object object, final Object object0, final Object object1, final Object object2) throws IOException {
		// Ignores kind: target is applied to the four arguments and the result is passed through
		// payload's function.
		return ((IOQuadFunction) this.target).andThen((IOFunction) this.payload).apply(object, object0, object1, object2);
	}

	@Override
	public final Object apply(final Object object) {
		// Ignores kind: loads up to maxEvents events for payload's context, tops up from the other
		// priorities, then attaches each event's metadata rows.
		final SQLiteDatabase database = (SQLiteDatabase) object;
		final DailyDataStorer store = (DailyDataStorer) this.target;
		final StoreConfig config = store.config;
		final int limit = config.maxEvents;
		final TransportContext eventContext = (TransportContext) this.payload;
		final ArrayList list = store.loadEvents(database, eventContext, limit);
		// Fill the remaining room with events of the other priorities
		for (final Priority priority : Priority.values()) {
			if (priority != eventContext.getPriority()) {
				final int size = list.size();
				final int remaining = config.maxEvents - size;
				// Example: with maxEvents 100 and 60 loaded, the next priority may add 40; once
				// nothing remains, break ends the loop, since later priorities could add nothing.
				if (remaining <= 0) {
					break;
				}
				final TransportContext.Builder builder = TransportContext.builder();
				// The backend and extras are kept from payload's context so that only the priority
				// differs.
				builder.setBackendName(eventContext.getBackendName());
				builder.setPriority(priority);
				builder.setExtras(eventContext.getExtras());
				list.addAll(store.loadEvents(database, builder.build(), remaining));
			}
		}
		final HashMap map = new HashMap<>();
		// Example: events with ids 5, 8 and 9 give the selection event_id IN (5,8,9).
		final StringBuilder selection = new StringBuilder("event_id IN (");
		for (int index = 0; index < list.size(); index++) {
			selection.append(((PersistedEvent) list.get(index)).getId());
			if (index < list.size() - 1) {
				selection.append(',');
			}
		}
		final StringBuilder closedSelection = selection.append(')');
		// Columns come back in the requested order, so index 0 is event_id, 1 is name and 2 is
		// value.
		final Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"},
				closedSelection.toString(), null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				final long eventId = cursor.getLong(0);
				// Ids are boxed as Long, so lookups must use long keys too, as storedEvent.getId()
				// does.
				Set set = (Set) map.get(eventId);
				// The first row for an id creates its set; later rows for the same id add to it.
				if (set == null) {
					set = new HashSet<>();
					map.put(eventId, set);
				}
				set.add(new MetadataEntry(cursor.getString(1), cursor.getString(2)));
			}
		}
		finally {
			// The cursor is closed in finally, even if reading a row throws.
			cursor.close();
		}
		// ListIterator.set replaces each event in place with a copy that carries its metadata,
		// keeping list order; events with no rows stay as loaded.
		final ListIterator iterator = list.listIterator();
		while (iterator.hasNext()) {
			final PersistedEvent storedEvent = (PersistedEvent) iterator.next();
			if (!map.containsKey(storedEvent.getId())) {
				continue;
			}
			final EventInternal.Builder recordBuilder = storedEvent.getEvent().toBuilder();
			final long id = storedEvent.getId();
			for (final MetadataEntry entry : (Set<MetadataEntry>) map.get(id)) {
				recordBuilder.addMetadata(entry.name, entry.value);
			}
			final EventInternal record = recordBuilder.build();
			iterator.set(PersistedEvent.create(id, storedEvent.getTransportContext(), record));
		}
		// The list holds the requested priority's events first, then the others in
		// Priority.values() order, never more than maxEvents.
		return list;
	}

	/**
	 * Stores the three fields without checks; the caller must pair kind with a target and payload
	 * of the types that kind's branches cast to.
	 */
	public TaggedDispatcher(final int kind, final Object target, final Object payload) {
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}
}
