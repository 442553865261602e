package app.dispatch2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Trace;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.zalretec.ConfirmClickListener;
import app.log.CrashReporter;
import app.ralrazo.dialog.DurationPickerDialog;
import app.ralrazo.dialog.MonitorTypeDialog;
import app.ralrazo.dialog.SuspendingCallback;
import app.ralrazo.dialog.ValuePickerDialog;
import app.versions.LibraryVersion;
import filters.LowPassFilter;
import strings.ActionType;
import training.TrainingGroup;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.mivatec.presentation.ui.fragment.ralrazo.RalraZoFragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.time.chrono.ChronoZonedDateTime;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.io.file.PathUtils;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.function.IOBiConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.IOTriConsumer;
import org.apache.commons.io.function.IOTriFunction;

/**
 * Shared callback implementation; {@code kind} selects what each entry point does.
 */
public final class TaggedDispatcher implements ComponentFactory, IOSupplier, IOBiConsumer, IOTriConsumer, IOTriFunction {

	/**
	 * Selects the branch in create, dismissDialogIfShown and get; an unlisted value falls to each
	 * method's default branch, so it never fails fast.
	 */
	public final int kind;

	/**
	 * Meaning depends on kind: the name, file, filter, function or fragment that the selected
	 * branch casts it to.
	 */
	public final Object target;

	/**
	 * Second operand for the selected branch; its type is fixed by kind and is cast without a
	 * check, so a mismatched pair fails with ClassCastException only when the branch runs.
	 */
	public final Object payload;

	@Override
	public final void accept(final Object object, final Object object0) throws IOException {
		((IOBiConsumer) this.target).andThen((IOBiConsumer) this.payload).accept(object, object0);
	}

	@Override
	public final Object apply(final Object object, final Object object0, final Object object1) throws IOException {
		return ((IOTriFunction) this.target).andThen((IOFunction) this.payload).apply(object, object0, object1);
	}

	/**
	 * Kind 3 builds a LibraryVersion from the Context in the container; every other kind runs the
	 * wrapped component factory inside a trace section named by target.
	 */
	@Override
	public final Object create(final ComponentContainer container) {
		switch (this.kind) {
		case 3:
			final Context context = (Context) container.get(Context.class);
			final String auxagent = ((LibraryVersionComponent.VersionExtractor) this.payload).extract(context);
			return new LibraryVersion((String) this.target, auxagent);
		default:
			final String string = (String) this.target;
			final Component subgraph = (Component) this.payload;
			try {
				// endSection sits in finally so the section closes even when the factory throws;
				// without it the trace would leave the section open.
				Trace.beginSection(string);
				return subgraph.getFactory().create(container);
			}
			finally {
				Trace.endSection();
			}
		}
	}

	/**
	 * Both kinds do the same thing: the dialog is dismissed only while the fragment is added,
	 * resumed, not removing and not detached, so a dismiss never reaches a fragment that is going
	 * away.
	 */
	public final void dismissDialogIfShown() {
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
			return PathUtils.isNewer(((File) this.target).toPath(), ((ChronoZonedDateTime) this.payload));
		case 11:
		case 12:
		case 13:
		case 14:
			// The age, empty, hidden and size filters read only the path.
			return ((AbstractFileFilter) this.target).accept(((Path) this.payload), null);
		case 16:
			return ((IOFunction) this.target).compose((IOSupplier) this.payload).get();
		default:
			return ((IOFunction) this.target).compose((Supplier) this.payload).get();
		}
	}

	/**
	 * n indexes the training group in payload and i picks the dialog: 1 duration, 2 monitor type,
	 * 3 value; any other i does nothing. A dialog already shown under the tag "DIALOG" blocks a
	 * second one, and any failure is reported and not rethrown.
	 */
	public final void showDialog(final int n, final int i) {
		final Fragment ralraZoFragment = (RalraZoFragment) this.target;
		ralraZoFragment.getClass();
		final List list = (List) this.payload;
		switch (i) {
		case 1:
			try {
				final FragmentManager parentFragmentManager = ralraZoFragment.getParentFragmentManager();
				parentFragmentManager.getClass();
				final FragmentTransaction transaction = parentFragmentManager.beginTransaction();
				if (parentFragmentManager.findFragmentByTag("DIALOG") == null) {
					transaction.commit();
					DurationPickerDialog durationPickerDialog = new DurationPickerDialog();
					Bundle bundle = new Bundle();
					bundle.putInt("monitortype_key", ActionType.ordinalOf(((TrainingGroup) list.get(n)).monitorType));
					bundle.putInt("extra_key", ActionType.ordinalOf(((TrainingGroup) list.get(n)).extraMode));
					bundle.putDouble("size_key", ((TrainingGroup) list.get(n)).size);
					durationPickerDialog.setArguments(bundle);
					LowPassFilter lowPassFilter = new LowPassFilter();
					lowPassFilter.owner = ralraZoFragment;
					lowPassFilter.items = list;
					lowPassFilter.position = n;
					durationPickerDialog.selectionHolder = lowPassFilter;
					durationPickerDialog.show(parentFragmentManager, "DIALOG");
					// Runs the pending transactions at once so the tag is registered before a
					// second call checks findFragmentByTag.
					parentFragmentManager.executePendingTransactions();
				}
			} catch (Exception e) {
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
					bundle.putInt("value", ((TrainingGroup) list.get(n)).value);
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
		return ((org.apache.commons.io.function.IOQuadFunction) this.target).andThen((IOFunction) this.payload).apply(object, object0, object1, object2);
	}

	public TaggedDispatcher(final int kind, final Object target, final Object payload) {
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}
}
