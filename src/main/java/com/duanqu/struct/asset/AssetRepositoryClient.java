/*
 * Wraps an AssetRepository for one consumer: connect and disconnect attach and detach this client,
 * find delegates to the repository, and onDataChange routes change notices to listeners registered
 * per Kind.
 */
package com.duanqu.struct.asset;

import com.duanqu.struct.asset.AssetRepository.Kind;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import javax.annotation.Nonnull;

public class AssetRepositoryClient {
    private final AssetRepository _Repo;
    /**
     * Holds one listener per Kind; addListener with an existing kind replaces the earlier
     * listener.
     */
    private final HashMap<Kind, Listener> _Listener;

    public AssetRepositoryClient(AssetRepository repo) {
        this._Listener = new HashMap<>();
        this._Repo = repo;
    }

    public AssetRepository getRepository() {
        return this._Repo;
    }

    public void connect() {
        this._Repo.attachClient(this);
    }

    public void disconnect() {
        this._Repo.detachClient(this);
    }

    public List<? extends AssetInfo> find(@Nonnull Kind kind) {
        return this._Repo.find(kind);
    }

    public void onDataChange(@Nonnull Kind kind) {
        // A null kind is treated like ALL, and every listener then receives null as the kind.
        if (kind == null || kind == Kind.ALL) {
            // notify every registered listener
            Iterator<Entry<Kind, Listener>> it = this._Listener.entrySet().iterator();
            while (it.hasNext()) {
                Listener listener = it.next().getValue();
                if (listener != null) {
                    listener.onDataChange(this, null);
                }
            }
            return;
        }
        // A kind with no registered listener is ignored.
        Listener listener2 = this._Listener.get(kind);
        if (listener2 != null) {
            listener2.onDataChange(this, kind);
        }
    }

    public void addListener(Kind kind, Listener listener) {
        this._Listener.put(kind, listener);
    }

    public interface Listener {
        void onDataChange(@Nonnull AssetRepositoryClient assetRepositoryClient, @Nonnull Kind kind);
    }
}
