/*
 * Root module. Its start registers the XML descriptions for Parameter and MultiFieldParameter, a
 * calculator provider and the cache provider. It also supplies a default value converter and new
 * XML tokenizer and writer-finder instances. stop does nothing, and it never asks for its
 * resources to be released.
 */
package com.fr.module;

import com.fr.base.BaseObjectTokenizer;
import com.fr.base.BaseObjectXMLWriterFinder;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.cache.CacheFactory;
import com.fr.file.CacheManager;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.module.Module;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;

public abstract class TopModule implements Module {

    @Override
    public void start() {
        registerStableBeans();
    }

    /**
     * Subclasses reach this only through super.start(), so an override that skips that call loses
     * these registrations.
     */
    private void registerStableBeans() {
        StableFactory.registerXMLDescription("Parameter", new Parameter());
        StableFactory.registerXMLDescription("MultiFieldParameter", new MultiFieldParameter());
        CalculatorProviderContext.registerCalculatorProvider(Calculator.createCalculator());
        CacheFactory.getInstance().registerCacheProvider(CacheManager.getInstance());
    }

    @Override
    public void stop() {

    }

    @Override
    public boolean isNeedReleaseResource() {
        return false;
    }

    @Override
    public ValueConverter valueConverter() {
        return ValueConverter.DEFAULT;
    }

    /**
     * Returns a new tokenizer on every call.
     */
    @Override
    public ObjectTokenizer startXMLReadObjectTokenizer() {
        return new BaseObjectTokenizer();
    }

    /**
     * Returns a new writer finder on every call.
     */
    @Override
    public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
        return new BaseObjectXMLWriterFinder();
    }

}
