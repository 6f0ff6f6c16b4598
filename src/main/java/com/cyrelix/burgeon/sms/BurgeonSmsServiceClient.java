/*
 * Builds an XFire SOAP 1.1 client for the BurgeonSmsServiceSoap interface. The constructor first
 * has create() build the service model and its SOAP binding, then registers an endpoint under a
 * QName. Proxy requests look up that endpoint and hand its binding and URL to the shared proxy
 * factory. The URL overload repoints the proxy it obtains.
 */
package com.cyrelix.burgeon.sms;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.HashMap;

import javax.xml.namespace.QName;

import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.XFireRuntimeException;
import org.codehaus.xfire.aegis.AegisBindingProvider;
import org.codehaus.xfire.annotations.AnnotationServiceFactory;
import org.codehaus.xfire.annotations.jsr181.Jsr181WebAnnotations;
import org.codehaus.xfire.client.Client;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.jaxb2.JaxbTypeRegistry;
import org.codehaus.xfire.service.Endpoint;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.transport.TransportManager;

public class BurgeonSmsServiceClient {

    /**
     * Static, so it is shared by every client instance.
     */
    private static XFireProxyFactory proxyFactory = new XFireProxyFactory();
    /**
     * Maps an endpoint QName to its Endpoint. Only the constructor fills it.
     */
    private HashMap endpoints = new HashMap();
    private Service service;

    public BurgeonSmsServiceClient() {
        // Must run before addEndpoint, because the binding QName given there refers to the binding
        // that create() adds.
        create();
        Endpoint BurgeonSmsServiceSoapEP = service.addEndpoint(new QName("http://www.prilero.cn/next", "BurgeonSmsServiceSoap"), new QName("http://www.prilero.cn/next", "BurgeonSmsServiceSoap"), "http://sms.example:30000/webservice/burgeonsmsservice.asmx");
        endpoints.put(new QName("http://www.prilero.cn/next", "BurgeonSmsServiceSoap"), BurgeonSmsServiceSoapEP);
    }

    public Object getEndpoint(Endpoint endpoint) {
        try {
            // The proxy takes its address from the endpoint. A URL that cannot be parsed surfaces
            // as an unchecked XFireRuntimeException.
            return proxyFactory.create((endpoint).getBinding(), (endpoint).getUrl());
        } catch (MalformedURLException e) {
            throw new XFireRuntimeException("Invalid URL", e);
        }
    }

    public Object getEndpoint(QName name) {
        Endpoint endpoint = ((Endpoint) endpoints.get((name)));
        // An unregistered QName fails fast here instead of yielding a null proxy.
        if (endpoint == null) {
            throw new IllegalStateException("No such endpoint!");
        }
        return getEndpoint(endpoint);
    }

    public Collection getEndpoints() {
        return endpoints.values();
    }

    private void create() {
        TransportManager tm = (XFireFactory.newInstance().getXFire().getTransportManager());
        HashMap props = new HashMap();
        props.put("annotations.allow.interface", true);
        AnnotationServiceFactory asf = new AnnotationServiceFactory(new Jsr181WebAnnotations(), tm, new AegisBindingProvider(new JaxbTypeRegistry()));
        // With automatic binding creation off, only the SOAP 1.1 binding added below exists on the
        // service.
        asf.setBindingCreationEnabled(false);
        service = asf.create((com.cyrelix.burgeon.sms.BurgeonSmsServiceSoap.class), props);
        asf.createSoap11Binding(service, new QName("http://www.prilero.cn/next", "BurgeonSmsServiceSoap"), "http://schemas.xmlsoap.org/soap/http");
    }

    public BurgeonSmsServiceSoap getBurgeonSmsServiceSoap() {
        return ((BurgeonSmsServiceSoap) getEndpoint(new QName("http://www.prilero.cn/next", "BurgeonSmsServiceSoap")));
    }

    public BurgeonSmsServiceSoap getBurgeonSmsServiceSoap(String url) {
        BurgeonSmsServiceSoap service = getBurgeonSmsServiceSoap();
        // Changes the address only on this proxy's Client, not on the registered endpoint.
        Client.getInstance(service).setUrl(url);
        return service;
    }
}
