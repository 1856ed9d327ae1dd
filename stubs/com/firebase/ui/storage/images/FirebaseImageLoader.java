// Stand-in for FirebaseUI Storage's FirebaseImageLoader (Glide 3): a StreamModelLoader that gives
// Glide the bytes kept at a StorageReference in the in-memory Firebase Storage stand-in.
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final StorageReference reference, int width, int height) {
        return new DataFetcher<InputStream>() {
            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // The stand-in's getBytes completes before it returns.
                Task<byte[]> bytes = reference.getBytes(Long.MAX_VALUE);
                if (!bytes.isSuccessful()) {
                    throw bytes.getException();
                }
                return new ByteArrayInputStream(bytes.getResult());
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                return reference.getPath();
            }

            @Override
            public void cancel() {
            }
        };
    }
}
