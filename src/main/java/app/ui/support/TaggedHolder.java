/*
 * A tagged holder that serves several unrelated roles: the kind number is fixed by whichever
 * constructor runs, and the owner and state slots then hold the objects that role needs. Depending
 * on the role, the holder streams gzip-compressed content, exposes a pair of wrapped streams,
 * builds HTTP requests, dumps loader state, inflates constraint sets from XML, applies window
 * insets to a bottom sheet view, or wires an emoji watcher into an EditText. Each method casts the
 * slots to the types its role expects. A holder must therefore be used only through the methods
 * that match how it was built.
 */
package app.ui.support;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.ViewModelStore;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.util.StreamingContent;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import viewcompat.TextLabel;
import viewcompat.WindowInsetsCompat;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Each of the three interfaces only works for the kind whose constructor filled owner and state
 * with matching types.
 */
public final class TaggedHolder implements StreamingContent, streams.StreamPair, viewcompat.AirspaceQueryResult {
    /**
     * Set once per constructor; only toString reads it, where 9 selects the loader-manager format.
     */
    public final int kind;
    /**
     * Public and mutable, so callers of the bare kind constructor can fill the slots after
     * construction.
     */
    public Object owner;
    public Object state;

    /**
     * Kind 3: the text watcher is both registered on the EditText and kept in state, and a shared
     * editable factory is created lazily and installed.
     */
    public TaggedHolder(EditText editText) {
        this.kind = 3;
        this.owner = editText;
        emoji.EditTextWatcher listener = new emoji.EditTextWatcher(editText);
        this.state = listener;
        editText.addTextChangedListener(listener);
        if (emoji.WatcherEditableFactory.instance == null) {
            Object obj = emoji.WatcherEditableFactory.lock;
            synchronized (obj) {
                // The second check, made under the lock, stops two threads that both passed the
                // outer check from each creating a factory.
                if (emoji.WatcherEditableFactory.instance == null) {
                    emoji.WatcherEditableFactory editableFactory = new emoji.WatcherEditableFactory();
                    try {
                        // Passing false loads the class without running its static initialisers;
                        // if the lookup throws, the factory is still published, just without a
                        // watcher class.
                        emoji.WatcherEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, emoji.WatcherEditableFactory.class.getClassLoader());
                    } catch (Throwable e) {
                        // the watcher class may be missing on this platform
                    }
                    emoji.WatcherEditableFactory.instance = editableFactory;
                }
            }
        }
        // Runs on every construction, including when the factory already existed.
        editText.setEditableFactory(emoji.WatcherEditableFactory.instance);
    }

    /**
     * Kind 9: state becomes the LoaderViewModel obtained from the given store, which dumpLoaders
     * and toString read later.
     */
    public TaggedHolder(androidx.lifecycle.LifecycleOwner owner, ViewModelStore state) {
        this.kind = 9;
        this.owner = owner;
        this.state = (loadermanager.LoaderViewModel) new viewmodel.ViewModelProvider(state, loadermanager.LoaderViewModel.factory).get(loadermanager.LoaderViewModel.class);
    }

    /**
     * Kind 0, used by writeTo; block.getClass() throws NullPointerException at once when block is
     * null.
     */
    public TaggedHolder(StreamingContent blob, codec.Encoding block) {
        this.kind = 0;
        this.owner = blob;
        block.getClass();
        this.state = block;
    }

    /**
     * Leaves owner and state null until a caller assigns them.
     */
    public TaggedHolder(int kind) {
        this.kind = kind;
    }

    /**
     * General form for roles without a dedicated constructor, for example a Transport owner and a
     * RequestInitializer (or null) state for newRequestBuilder, or a SparseArray state for
     * inflateConstraintSet.
     */
    public TaggedHolder(Object owner, int kind, Object state) {
        this.kind = kind;
        this.owner = owner;
        this.state = state;
    }

    /**
     * Kind 4: wraps the primary and secondary streams of the part's channel, both with -1L and
     * true, so primary() and secondary() return these wrappers.
     */
    public TaggedHolder(transfer.Transfer part) {
        this.kind = 4;
        channel.StreamChannel adapter = (channel.StreamChannel) part.streamChannel;
        exchange.PrimaryStreamWrapper primaryWrapper = new exchange.PrimaryStreamWrapper(part, adapter.streams().primary(), -1L, true);
        this.owner = primaryWrapper;
        this.state = new exchange.SecondaryStreamWrapper(part, adapter.streams().secondary(), -1L, true);
    }

    /**
     * Kind 6: shares the original's Environment but copies its set, so later changes to one
     * holder's set do not show in the other.
     */
    public TaggedHolder(TaggedHolder original) {
        this.kind = 6;
        this.owner = (env.Environment) original.owner;
        this.state = new HashSet((Collection) original.state);
    }

    /**
     * Kind 5: starts with an empty set alongside the environment.
     */
    public TaggedHolder(env.Environment environment) {
        this.kind = 5;
        this.state = new HashSet();
        this.owner = environment;
    }

    @Override // streams.StreamPair
    public final streams.SecondaryStream secondary() {
        // The cast only succeeds on a kind 4 holder.
        return (exchange.SecondaryStreamWrapper) this.state;
    }

    @Override // com.google.api.client.util.StreamingContent
    public final void writeTo(OutputStream outputStream) throws IOException {
        codec.Encoding encoding = (codec.Encoding) this.state;
        StreamingContent content = (StreamingContent) this.owner;
        // Fails fast with NullPointerException if state is null.
        encoding.getClass();
        OutputWrapper wrapper = new OutputWrapper(outputStream);
        OutputStream gZIPOutputStream = new GZIPOutputStream(wrapper);
        // The content writes into the gzip stream, which compresses it on its way through the
        // wrapper to outputStream.
        content.writeTo(gZIPOutputStream);
        // Closing finishes compression and writes the gzip trailer; without it the output would be
        // incomplete.
        gZIPOutputStream.close();
    }

    /**
     * Owner is the Transport and state an optional initializer; the order lets the initializer see
     * the supplied URL, while requestType and dataReceiver, applied afterwards, override whatever
     * the initializer set.
     */
    public Request newRequestBuilder(String requestType, GenericUrl webAddress, ArmItemListener dataReceiver) {
        Transport airspaceAccess = (Transport) this.owner;
        Request request = new Request(airspaceAccess);
        // A null URL leaves whatever Request sets by default, or what the initializer then sets.
        if (webAddress != null) {
            request.url = webAddress;
        }
        RequestInitializer thisrecipe = (RequestInitializer) this.state;
        if (thisrecipe != null) {
            thisrecipe.initialize(request);
        }
        request.setMethod(requestType);
        if (dataReceiver != null) {
            request.content = dataReceiver;
        }
        return request;
    }

    /**
     * Prints nothing when there are no loaders; otherwise prints one block per loader, indented
     * with prefix plus four spaces for entry fields and plus six for loader fields.
     */
    public void dumpLoaders(String prefix, PrintWriter writer) {
        loadermanager.LoaderViewModel viewModel = (loadermanager.LoaderViewModel) this.state;
        if (viewModel.loaders.size > 0) {
            writer.print(prefix);
            writer.println("Loaders:");
            String string = prefix + "    ";
            int i = 0;
            while (true) {
                collection.SparseMap loaders = viewModel.loaders;
                // The loader count is re-read on every pass, and the method returns once i reaches
                // it.
                if (i >= loaders.size) {
                    return;
                }
                loadermanager.LoaderInfo info = (loadermanager.LoaderInfo) loaders.values[i];
                writer.print(prefix);
                writer.print("  #");
                writer.print(viewModel.loaders.keys[i]);
                writer.print(": ");
                writer.println(info.toString());
                writer.print(string);
                writer.print("mId=");
                // mId is always printed as 0 and mArgs as null.
                writer.print(0);
                writer.print(" mArgs=");
                writer.println((Object) null);
                writer.print(string);
                writer.print("mLoader=");
                writer.println(info.loader);
                loading.Loader loader = info.loader;
                String string2 = string + "  ";
                loader.getClass();
                writer.print(string2);
                writer.print("mId=");
                writer.print(0);
                writer.print(" mListener=");
                writer.println(loader.listener);
                // The status line appears only when the loader is started or has changed content,
                // and mProcessingChange is always printed as false.
                if (loader.started || loader.contentChanged) {
                    writer.print(string2);
                    writer.print("mStarted=");
                    writer.print(loader.started);
                    writer.print(" mContentChanged=");
                    writer.print(loader.contentChanged);
                    writer.print(" mProcessingChange=");
                    writer.println(false);
                }
                if (loader.abandoned || loader.reset) {
                    writer.print(string2);
                    writer.print("mAbandoned=");
                    writer.print(loader.abandoned);
                    writer.print(" mReset=");
                    writer.println(loader.reset);
                }
                // Each task line prints waiting as false; getClass() only forces a null check.
                if (loader.task != null) {
                    writer.print(string2);
                    writer.print("mTask=");
                    writer.print(loader.task);
                    writer.print(" waiting=");
                    loader.task.getClass();
                    writer.println(false);
                }
                if (loader.cancellingTask != null) {
                    writer.print(string2);
                    writer.print("mCancellingTask=");
                    writer.print(loader.cancellingTask);
                    writer.print(" waiting=");
                    loader.cancellingTask.getClass();
                    writer.println(false);
                }
                // The callbacks field b is printed under the mDeliveredData label.
                if (info.callbacks != null) {
                    writer.print(string);
                    writer.print("mCallbacks=");
                    writer.println(info.callbacks);
                    com.google.android.gms.internal.auth.r_2 callbacks = info.callbacks;
                    String string3 = string + "  ";
                    callbacks.getClass();
                    writer.print(string3);
                    writer.print("mDeliveredData=");
                    writer.println(callbacks.b);
                }
                writer.print(string);
                writer.print("mData=");
                loading.Loader dataLoader = info.loader;
                Object obj = info.mData;
                // The NOT_SET sentinel is shown as null, so data that was never set prints "null".
                if (obj == androidx.lifecycle.LiveData.NOT_SET) {
                    obj = null;
                }
                dataLoader.getClass();
                // Data prints as its class's simple name plus the hex identity hash of the class
                // object, not of the data; a String value prints as "String{hex}".
                StringBuilder sb = new StringBuilder(64);
                if (obj == null) {
                    sb.append("null");
                } else {
                    Class<?> cls = obj.getClass();
                    sb.append(cls.getSimpleName());
                    sb.append("{");
                    sb.append(Integer.toHexString(System.identityHashCode(cls)));
                    sb.append("}");
                }
                writer.println(sb.toString());
                writer.print(string);
                writer.print("mStarted=");
                // Printed as true whenever mActiveCount is above zero.
                writer.println(info.mActiveCount > 0);
                i++;
            }
        }
    }

    /**
     * Only the first "id" attribute of the current tag is used: the id is resolved, the whole
     * ConstraintSet is parsed from the current event, and the result is stored in the state
     * SparseArray under that id before returning. A tag without an id attribute stores nothing.
     */
    public void inflateConstraintSet(Context context, XmlResourceParser parser) {
        constraint.ConstraintSet constraintSet = new constraint.ConstraintSet();
        int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            String attributeName = parser.getAttributeName(i);
            String attributeValue = parser.getAttributeValue(i);
            if (attributeName != null && attributeValue != null && "id".equals(attributeName)) {
                int identifier = -1;
                // A value such as "@+id/header" keeps the text after the slash, "header", and
                // resolves it as an id resource of the app's package.
                if (attributeValue.contains("/")) {
                    int nameStart = attributeValue.indexOf(47) + 1;
                    identifier = context.getResources().getIdentifier(attributeValue.substring(nameStart), "id", context.getPackageName());
                }
                // Without a resolved id, the value minus its first character is parsed as a
                // number, so "x42" gives 42; a non-numeric remainder throws NumberFormatException.
                if (identifier == -1) {
                    if (attributeValue.length() > 1) {
                        identifier = Integer.parseInt(attributeValue.substring(1));
                    } else {
                        Log.e("ConstraintLayoutStates", "error in parsing id");
                    }
                }
                constraint.ConstraintEntry constraintEntry = null;
                try {
                    // Parsing starts from the parser's current event and runs until END_DOCUMENT
                    // (1), unless the ConstraintSet end tag ends it first.
                    int eventType = parser.getEventType();
                    parsing:
                    while (eventType != 1) {
                        if (eventType != 0) {
                            // START_TAG (2): Constraint, ConstraintOverride, Guideline and Barrier
                            // open a new entry, and section tags fill parts of the open entry,
                            // throwing if none is open.
                            if (eventType == 2) {
                                String name = parser.getName();
                                switch (name) {
                                    case "CustomMethod":
                                    case "CustomAttribute":
                                        if (constraintEntry == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber());
                                        }
                                        constraint.CustomAttribute.parse(context, parser, constraintEntry.customAttributes);
                                        break;
                                    case "PropertySet":
                                        if (constraintEntry == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber());
                                        }
                                        constraintEntry.propertySet.fillFromAttributes(context, Xml.asAttributeSet(parser));
                                        break;
                                    case "ConstraintOverride":
                                        // Only ConstraintOverride passes true when creating the
                                        // entry.
                                        constraintEntry = constraint.ConstraintSet.createConstraint(context, Xml.asAttributeSet(parser), true);
                                        break;
                                    case "Motion":
                                        if (constraintEntry == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber());
                                        }
                                        constraintEntry.motion.fillFromAttributes(context, Xml.asAttributeSet(parser));
                                        break;
                                    case "Layout":
                                        if (constraintEntry == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber());
                                        }
                                        constraintEntry.layout.fillFromAttributes(context, Xml.asAttributeSet(parser));
                                        break;
                                    case "Guideline":
                                        constraintEntry = constraint.ConstraintSet.createConstraint(context, Xml.asAttributeSet(parser), false);
                                        constraintEntry.layout.isGuideline = true;
                                        break;
                                    case "Constraint":
                                        constraintEntry = constraint.ConstraintSet.createConstraint(context, Xml.asAttributeSet(parser), false);
                                        break;
                                    case "Transform":
                                        if (constraintEntry == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber());
                                        }
                                        constraintEntry.transform.fillFromAttributes(context, Xml.asAttributeSet(parser));
                                        break;
                                    case "Barrier":
                                        constraintEntry = constraint.ConstraintSet.createConstraint(context, Xml.asAttributeSet(parser), false);
                                        // Barrier entries are marked by setting helperType to 1 on
                                        // the layout section.
                                        constraintEntry.layout.helperType = 1;
                                        break;
                                    default:
                                        break;
                                }
                            } else if (eventType == 3) {
                                // END_TAG (3) names are lower-cased with Locale.ROOT, so matching
                                // ignores case and does not depend on the device locale.
                                switch (parser.getName().toLowerCase(Locale.ROOT)) {
                                    case "guideline":
                                    case "constraint":
                                    case "constraintoverride":
                                        // A closed entry is stored under its viewId and cleared,
                                        // so following section tags need a new entry.
                                        constraintSet.constraints.put(constraintEntry.viewId, constraintEntry);
                                        constraintEntry = null;
                                        break;
                                    case "constraintset":
                                        // The labeled break leaves the while loop at the
                                        // ConstraintSet end tag, leaving the parser positioned
                                        // there.
                                        break parsing;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // START_DOCUMENT (0): the name is read and discarded.
                            parser.getName();
                        }
                        eventType = parser.next();
                    }
                } catch (XmlPullParserException e) {
                    // Errors are only logged, so the set parsed up to that point is still stored.
                    Log.e("ConstraintSet", "Error parsing XML resource", e);
                } catch (IOException e2) {
                    Log.e("ConstraintSet", "Error parsing XML resource", e2);
                }
                ((SparseArray) this.state).put(identifier, constraintSet);
                return;
            }
        }
    }

    @Override // viewcompat.AirspaceQueryResult
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat originalInsets) {
        // The owner's field g supplies the BottomSheetBehavior, and state holds the view's initial
        // relative padding.
        com.google.android.gms.internal.auth.r_2 callback = (com.google.android.gms.internal.auth.r_2) this.owner;
        widget.RelativePadding initialPadding = (widget.RelativePadding) this.state;
        int start = initialPadding.start;
        int end = initialPadding.end;
        int bottom = initialPadding.bottom;
        TextLabel windowInsetsCompat = originalInsets.impl;
        graphics.Insets systemInsets = windowInsetsCompat.getInsets(519);
        graphics.Insets gestureInsets = windowInsetsCompat.getInsets(32);
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) callback.g;
        int top = systemInsets.top;
        int right = systemInsets.right;
        int left = systemInsets.left;
        bottomSheetBehavior.insetTop = top;
        int marginsChanged = 0;
        // LAYOUT_DIRECTION_RTL (1) swaps start and end: in RTL the end padding goes on the left.
        boolean isRtl = view.getLayoutDirection() == 1;
        // Current padding is the default, so sides whose flags are off keep it.
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        if (bottomSheetBehavior.paddingBottomSystemWindowInsets) {
            int insetBottom = originalInsets.systemWindowInsetBottom();
            bottomSheetBehavior.insetBottom = insetBottom;
            // Initial bottom 8 plus an inset of 48 gives a padding of 56.
            paddingBottom = insetBottom + bottom;
        }
        if (bottomSheetBehavior.paddingLeftSystemWindowInsets) {
            // In LTR, start 16 plus a left inset of 24 gives 40.
            paddingLeft = (isRtl ? end : start) + left;
        }
        if (bottomSheetBehavior.paddingRightSystemWindowInsets) {
            paddingRight = (isRtl ? start : end) + right;
        }
        // The cast requires the view's layout params to be MarginLayoutParams.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (bottomSheetBehavior.marginLeftSystemWindowInsets && marginLayoutParams.leftMargin != left) {
            marginLayoutParams.leftMargin = left;
            marginsChanged = 1;
        }
        if (bottomSheetBehavior.marginRightSystemWindowInsets && marginLayoutParams.rightMargin != right) {
            marginLayoutParams.rightMargin = right;
            marginsChanged = 1;
        }
        if (bottomSheetBehavior.marginTopSystemWindowInsets && marginLayoutParams.topMargin != top) {
            marginLayoutParams.topMargin = top;
            marginsChanged = 1;
        }
        if (marginsChanged != 0) {
            // Layout params are reapplied only when a margin actually changed.
            view.setLayoutParams(marginLayoutParams);
        }
        // Top padding is always left as it is.
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        if (callback.b) {
            bottomSheetBehavior.gestureInsetBottom = gestureInsets.bottom;
        }
        if (bottomSheetBehavior.paddingBottomSystemWindowInsets || callback.b) {
            bottomSheetBehavior.I();
        }
        // The insets are returned unchanged.
        return originalInsets;
    }

    @Override // streams.StreamPair
    public final streams.PrimaryStream primary() {
        return (exchange.PrimaryStreamWrapper) this.owner;
    }

    /**
     * Kind 9 prints as "LoaderManager{hash in Owner{hash}}", where the inner hash belongs to the
     * owner's class object; every other kind uses Object.toString.
     */
    public String toString() {
        switch (this.kind) {
            case 9:
                StringBuilder sb = new StringBuilder(128);
                sb.append("LoaderManager");
                sb.append("{");
                sb.append(Integer.toHexString(System.identityHashCode(this)));
                sb.append(" in ");
                Object obj = this.owner;
                Class<?> cls = obj.getClass();
                sb.append(cls.getSimpleName());
                sb.append("{");
                sb.append(Integer.toHexString(System.identityHashCode(cls)));
                sb.append("}");
                sb.append("}");
                return sb.toString();
            default:
                return super.toString();
        }
    }
}
