/*
 * Forwards content provider requests to another provider whose URI is carried in the path of the
 * incoming URI. Most operations pass the incoming URI through resolveTargetUri, log their
 * arguments with the resulting target, and replay the request on the context's ContentResolver
 * against that target. They return whatever the target returns. File-opening methods catch any
 * Throwable and rethrow it unchanged through rethrow, so exceptions such as FileNotFoundException
 * from the resolver reach the caller. Only call, openPipeHelper and the static getGuestUriForFile
 * reach FileProvider's own behaviour; the other overrides bypass it.
 */
package com.seltatra.gaia.server;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;

import java.io.File;

@SuppressWarnings("ALL")
public class GaiaGuestContentProviderProxy extends FileProvider {

    /**
     * Tag for every debug line written by this proxy.
     */
    private static final String TAG = GaiaConstants.getClassTag(GaiaGuestContentProviderProxy.class);

    private Uri resolveTargetUri(Uri uri) {
        String s = Uri.decode(uri.getPath());
        if (s.startsWith("/")) {
            s = s.substring(1);
        }
        return Uri.parse(s);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Uri targetUri = resolveTargetUri(uri);

        Logger.debug(TAG, "delete: uri=" + (uri == null ? "null" : uri.toString()) +
                "; selection=" + (selection == null ? "null" : selection) + "; selectionArgs=" +
                (selectionArgs == null ? "null" : selectionArgs
                .toString()) + "; targetUri=" + targetUri.toString());
        // The row count comes from the target provider.
        return getContext().getContentResolver().delete(targetUri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        Uri targetUri = resolveTargetUri(uri);

        Logger.debug(TAG, "getType: uri=" + (uri == null ? "null" : uri.toString()) +
                "; targetUri=" + targetUri.toString());
        // The MIME type is whatever the target provider reports for targetUri, not one derived
        // from a file name.
        return getContext().getContentResolver().getType(targetUri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri targetUri = resolveTargetUri(uri);

        Logger.debug(TAG, "insert: uri=" + (uri == null ? "null" : uri.toString()) +
                "; values=" + (values == null ? "null" : values.toString()) + "; targetUri=" +
                targetUri.toString());
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Uri targetUri = resolveTargetUri(uri);

        Logger.debug(TAG, "query: uri=" + (uri == null ? "null" : uri.toString()) + "; selection=" +
                (selection == null ? "null" : selection) + "; selectionArgs=" + (selectionArgs == null ?
                "null" : selectionArgs
                .toString()) + "; projection=" + (projection == null ? "null" : projection
                .toString()) + "; sortOrder=" + (sortOrder == null ? "null" : sortOrder) + "; targetUri" +
                targetUri.toString());
        // The target's cursor is returned as-is, so a null from the resolver reaches the caller
        // unchanged.
        return getContext().getContentResolver().query(targetUri, projection, selection, selectionArgs,
                sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Uri targetUri = resolveTargetUri(uri);

        Logger.debug(TAG, "update: uri=" + (uri == null ? "null" : uri.toString()) + "; selection=" +
                (selection == null ? "null" : selection) + "; selectionArgs=" + (selectionArgs == null ?
                "null" : selectionArgs
                .toString()) + "; values=" + (values == null ? "null" : values.toString()) + "; " +
                "targetUri=" + targetUri.toString());
        // The number of updated rows is the target provider's answer.
        return getContext().getContentResolver().update(targetUri, values, selection, selectionArgs);
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // Only method and arg are logged; extras go to the superclass without being logged.
        Logger.debug(TAG, "call: method=" + (method == null ? "null" : method) + "; arg=" +
                (arg == null ? "null" : arg));
        // defaultly return null
        return super.call(method, arg, extras);
    }

    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri url, @NonNull String mode) {
        Uri targetUri = resolveTargetUri(url);

        Logger.debug(TAG, "openAssetFile2: uri=" + (url == null ? "null" : url.toString()) +
                "; mode=" + (mode == null ? "null" : mode) + "; targetUri=" + targetUri.toString());
        try {
            // The mode string goes to the resolver unchanged. Whatever the resolver throws,
            // including FileNotFoundException, is rethrown as-is rather than wrapped.
            return getContext().getContentResolver().openAssetFileDescriptor(targetUri, mode);
        } catch (Throwable r) {
            throw rethrow(r);
        }
    }

    @TargetApi(19)
    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri url, @NonNull String mode,
                                             @Nullable CancellationSignal cancelationSignal) {
        Uri targetUri = resolveTargetUri(url);

        Logger.debug(TAG, "openAssetFile3: uri=" + (url == null ? "null" : url.toString()) +
                "; mode=" + (mode == null ? "null" : mode) + "cancelationSignal=" +
                (cancelationSignal == null ? "null" : cancelationSignal.toString()) + "; targetUri=" +
                targetUri.toString());
        try {
            // Same forwarding as the two-argument form, with the caller's cancellation signal
            // handed to the resolver so cancelling it applies to the open on the target.
            return getContext().getContentResolver()
                    .openAssetFileDescriptor(targetUri, mode, cancelationSignal);
        } catch (Throwable r) {
            throw rethrow(r);
        }
    }

    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(@NonNull Uri url, @NonNull String mimeTypeFilter,
                                                  @Nullable Bundle opts) {
        Uri targetUri = resolveTargetUri(url);

        Logger.debug(TAG, "openTypedAssetFile3: uri=" + (url == null ? "null" : url.toString()) +
                "; mimeTypeFilter=" + (mimeTypeFilter == null ? "null" : mimeTypeFilter) + ";bundle=" + ";" +
                " targetUri" + targetUri.toString());
        try {
            // Typed variant: the target picks a stream matching mimeTypeFilter, and opts is passed
            // through without being logged.
            return getContext().getContentResolver()
                    .openTypedAssetFileDescriptor(targetUri, mimeTypeFilter, opts);
        } catch (Throwable r) {
            throw rethrow(r);
        }
    }

    @TargetApi(19)
    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(@NonNull Uri url, @NonNull String mimeTypeFilter,
                                                  @Nullable Bundle opts,
                                                  @Nullable CancellationSignal cancelationSignal) {
        Uri targetUri = resolveTargetUri(url);

        Logger.debug(TAG, "openTypedAssetFile4: uri=" + (url == null ? "null" : url.toString()) +
                "; mimeTypeFilter=" + (mimeTypeFilter == null ? "null" : mimeTypeFilter) + "; bundle=" +
                "; CancelationSignal=" + (cancelationSignal == null ? "null" : cancelationSignal
                .toString()) + "; targetUri=" + targetUri.toString());
        try {
            // Adds the cancellation signal to the typed open; any failure is rethrown unchanged.
            return getContext().getContentResolver()
                    .openTypedAssetFileDescriptor(targetUri, mimeTypeFilter, opts, cancelationSignal);
        } catch (Throwable r) {
            throw rethrow(r);
        }
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) {
        Uri targetUri = resolveTargetUri(uri);

        Logger.debug(TAG, "openFile2: uri=" + (uri == null ? "null" : uri.toString()) + "; mode=" +
                (mode == null ? "null" : mode) + "; stargetUri=" + (targetUri == null ? "null" :
                targetUri.toString()));
        try {
            // The target's ParcelFileDescriptor is returned directly, so reads and writes go to
            // the target provider's file.
            return getContext().getContentResolver().openFileDescriptor(targetUri, mode);
        } catch (Throwable r) {
            throw rethrow(r);
        }
    }

    @TargetApi(19)
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode,
                                         @Nullable CancellationSignal signal) {
        Uri targetUri = resolveTargetUri(uri);

        Logger.debug(TAG, "openFile3: uri=" + (uri == null ? "null" : uri.toString()) + "; mode=" +
                (mode == null ? "null" : mode) + "; CancellationSignal=" +
                (signal == null ? "null" : signal.toString()) +
                "; targetUri=" + targetUri.toString());
        try {
            // Forwards with the signal; failures are rethrown unchanged through rethrow.
            return getContext().getContentResolver().openFileDescriptor(targetUri, mode, signal);
        } catch (Throwable r) {
            throw rethrow(r);
        }
    }

    @NonNull
    @Override
    public <T> ParcelFileDescriptor openPipeHelper(@NonNull Uri uri, @NonNull String mimeType,
                                                   @Nullable Bundle opts, @Nullable T args,
                                                   @NonNull ContentProvider.PipeDataWriter<T> func) {
        // Unlike the other overrides, this one stays in the superclass.
        // ContentProvider.openPipeHelper is called with targetUri, so the PipeDataWriter sees the
        // target URI rather than the incoming one.
        Uri targetUri = resolveTargetUri(uri);

        Logger.debug(TAG, "openPipeHelper: uri=" + (uri == null ? "null" : uri.toString()) +
                "; mimeType=" + (mimeType == null ? "null" : mimeType) + "; targetUri=" + targetUri
                .toString());
        try {
            return super.openPipeHelper(targetUri, mimeType, opts, args, func);
        } catch (Throwable r) {
            throw rethrow(r);
        }
    }

    /**
     * @see #getUriForFile(Context, String, File)
     */
    public static Uri getGuestUriForFile(Context context, String authority, File file) {

        // Adds a debug log and otherwise returns FileProvider.getUriForFile unchanged. The
        // authority must therefore match a FileProvider declaration whose configured paths cover
        // the file.
        Logger.debug(TAG, "getUriForFile called, authority=" + authority + "; file=" + file
                .getAbsolutePath());

        return FileProvider.getUriForFile(context, authority, file);
    }


    @Nullable
    @Override
    public String[] getStreamTypes(@NonNull Uri url, @NonNull String mimeTypeFilter) {
        Uri targetUri = resolveTargetUri(url);

        Logger.debug(TAG, "getStreamTypes: uri=" + url.toString() + "; mimeTypeFilter=" +
                mimeTypeFilter + "; targetUri=" + targetUri.toString());
        // The stream types come from the target provider for targetUri.
        return getContext().getContentResolver().getStreamTypes(targetUri, mimeTypeFilter);
    }

    @TargetApi(26)
    @Override
    public boolean refresh(Uri uri, @Nullable Bundle args, @Nullable CancellationSignal cancellationSignal) {
        // The refresh request goes to the target, and the result is the target's answer; a
        // provider that does not support refresh answers false.
        Uri targetUri = resolveTargetUri(uri);

        Logger.debug(TAG, "refresh, uri=" + uri.toString() + "; args=" + "; CancellationSignal=" +
                (cancellationSignal == null ? "null" : cancellationSignal.toString()));
        return getContext().getContentResolver().refresh(targetUri, args, cancellationSignal);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable Bundle queryArgs, @Nullable CancellationSignal cancellationSignal) {
        Uri targetUri = resolveTargetUri(uri);

        Logger.debug(TAG, "query: uri=" + (uri == null ? "null" : uri.toString()) + "; selection=" +
                (projection == null ? "null" : projection) + "; selectionArgs=" + (queryArgs == null ?
                "null" : queryArgs
                .toString()) + "; targetUri" + targetUri.toString());
        // The API 26 query form: queryArgs bundles the selection, sort and paging arguments, and
        // it is forwarded with projection exactly as given.
        return getContext().getContentResolver().query(targetUri, projection, queryArgs, cancellationSignal);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder, @Nullable CancellationSignal cancellationSignal) {
        Uri targetUri = resolveTargetUri(uri);

        Logger.debug(TAG, "query: uri=" + (uri == null ? "null" : uri.toString()) + "; selection=" +
                (selection == null ? "null" : selection) + "; selectionArgs=" + (selectionArgs == null ?
                "null" : selectionArgs
                .toString()) + "; projection=" + (projection == null ? "null" : projection
                .toString()) + "; sortOrder=" + (sortOrder == null ? "null" : sortOrder) + "; targetUri" +
                targetUri.toString());
        // Same as the five-argument query, plus the cancellation signal.
        return getContext().getContentResolver().query(targetUri, projection, selection, selectionArgs,
                sortOrder, cancellationSignal);
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        Uri targetUri = resolveTargetUri(uri);
        // Unlike its siblings, this method writes no log line; the inserted-row count comes from
        // the target.
        return getContext().getContentResolver().bulkInsert(targetUri, values);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public Uri canonicalize(@NonNull Uri url) {
        Uri targetUri = resolveTargetUri(url);

        Logger.debug(TAG, "canonicalize, url=" + url.toString() + "; targetUri=" + targetUri.toString());
        // The canonical URI comes from the target provider and names its authority, not the
        // incoming one. Null means the target offers no canonical form.
        return getContext().getContentResolver().canonicalize(targetUri);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public Uri uncanonicalize(@NonNull Uri url) {
        Uri targetUri = resolveTargetUri(url);

        Logger.debug(TAG, "canonicalize, url=" + url.toString() + "; targetUri=" + targetUri.toString());
        // Reverses canonicalize through the target provider; the resolver returns null when the
        // target can no longer resolve the URI.
        return getContext().getContentResolver().uncanonicalize(targetUri);
    }

    @Override
    public boolean onCreate() {
        // Returns true without further setup, because the forwarding methods need only
        // getContext().
        return true;
    }

    // rethrows a checked exception from a method that does not declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no check runs and the original Throwable is
        // thrown as-is. T is inferred as RuntimeException at each call site, so callers need no
        // throws clause. The RuntimeException return type lets them write throw rethrow(r), which
        // leaves the method no path after the catch.
        throw (T) thrown;
    }
}
