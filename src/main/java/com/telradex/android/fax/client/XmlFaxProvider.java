/*
 * Base for fax providers whose replies are XML: it parses HTTP response entities into DOM
 * documents, searches them for named elements and builds request bodies from nested maps. The
 * constructor makes one DocumentBuilder, with external entity resolution turned off, that every
 * later parseXml call reuses. Parsing runs through readEntityContent, which reads the entity fully
 * into memory, logs it at debug level and hands the parser a rewound copy. Outgoing XML is
 * assembled by buildXmlFromMap, which escapes text values with escapeXml.
 */
package com.telradex.android.fax.client;

import android.content.Context;

import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Requests and responses are XML documents.
 */
public abstract class XmlFaxProvider extends HttpFaxFacade
{
    private static final FxLog log = LogFactory.obtainLogger(XmlFaxProvider.class,
            FileLogWriter.class);
    private DocumentBuilder documentBuilder;

    public XmlFaxProvider(Context p_context)
    {
        super(p_context);

        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // responses come from the network; do not resolve external entities
            dbf.setExpandEntityReferences(false);
            try
            {
                // Some parsers reject these feature names; the inner catch lets construction go on
                // with just the entity-expansion setting.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (ParserConfigurationException e)
            {
                // feature not supported by this parser
            }
            // If this fails, documentBuilder stays null and a warning is logged; later parseXml
            // calls then fail with IllegalStateException.
            documentBuilder = dbf.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            log.warn("Cannot create document builder.", e);
        }
        catch (FactoryConfigurationError e)
        {
            log.warn("Cannot create document builder.", e);
        }
    }

    protected org.w3c.dom.Document parseXml(HttpEntity p_responseEntity)
    {
        Document doc = null;

        try
        {
            InputStream input = readEntityContent(p_responseEntity);
            // Any failure here, including a null stream from readEntityContent or a null
            // documentBuilder, is caught below and rethrown as IllegalStateException, so callers
            // never get a null document from a failed parse.
            doc = documentBuilder.parse(input);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot parse XML input.", e);
        }

        return doc;
    }

    protected Node findChildElement(Node p_node, String p_nodeName)
    {
        // Depth-first search in document order: a child's subtree is searched before its later
        // siblings, so the first match in document order wins. The starting node itself is never
        // compared, and the result is null when nothing matches.
        NodeList childList = p_node.getChildNodes();
        int len = childList.getLength();
        Node ret = null;

        for (int i = 0; i < len; i++)
        {
            Node child = childList.item(i);
            if (child.getNodeName().equals(p_nodeName))
            {
                ret = child;
                break;
            }
            else if (child.hasChildNodes())
            {
                ret = findChildElement(child, p_nodeName);
                if (ret != null)
                {
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Builds an xml string <key>data</key>... from the given map.
     */
    protected String buildXmlFromMap(HashMap<String, Object> p_map)
    {
        StringBuilder ret = new StringBuilder();
        // HashMap iteration order is not defined, so sibling elements can appear in any order.
        // Keys are written as tag names unescaped, and a null value makes toString throw
        // NullPointerException.
        Set<String> keys = p_map.keySet();

        for (String k : keys)
        {
            Object data = p_map.get(k);
            // open
            ret.append("<");
            ret.append(k);
            ret.append(">");

            // data
            if (data instanceof HashMap<?, ?>)
            {
                // nested document
                @SuppressWarnings("unchecked")
                HashMap<String, Object> childMap = (HashMap<String, Object>)data;
                // A nested map becomes nested elements, so {"a": {"b": "x<y"}} gives
                // "<a><b>x&lt;y</b></a>".
                String childXml = buildXmlFromMap(childMap);
                ret.append(childXml);
            }
            else
            {
                String escapedXml = escapeXml(data.toString());
                ret.append(escapedXml);
            }

            // close
            ret.append("</");
            ret.append(k);
            ret.append(">");
        }

        return ret.toString();
    }

    /**
     * Replaces offending characters in strings (ampersand, GREATER_THAN and
     * LESS_THAN).
     */
    protected String escapeXml(String p_string)
    {
        // The ampersand must be replaced first, or the ampersands of "&lt;" and "&gt;" would be
        // escaped again.
        p_string = p_string.replaceAll("&", "&amp;");
        // Example: "a<b&c" first becomes "a<b&amp;c" and then "a&lt;b&amp;c".
        p_string = p_string.replaceAll("<", "&lt;");
        p_string = p_string.replaceAll(">", "&gt;");
        return p_string;
    }

    protected InputStream readEntityContent(HttpEntity p_entity)
    {
        InputStream stream = null;
        InputStream responseStream = null;

        try
        {
            // The whole entity is copied into memory so the content can be logged and then still
            // parsed.
            responseStream = p_entity.getContent();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int read = 0;
            int inputSize = 0;

            try
            {
                // read starts at 0, so the first pass writes nothing; after that, each chunk is
                // added to inputSize and written before the next read, and the loop ends when read
                // returns -1.
                while (read != -1)
                {
                    inputSize += read;
                    outputStream.write(buffer, 0, read);
                    read = responseStream.read(buffer);
                }
            }
            catch (IOException e)
            {
                log.warn("IOException while reading entity content", e);
                // A failure while reading returns null, not a partial buffer.
                return stream;
            }

            stream = new ByteArrayInputStream(outputStream.toByteArray());

            byte[] p_dbgBuffer = new byte[inputSize];
            // A ByteArrayInputStream ignores the read limit, and its mark is at position 0 here,
            // so reset rewinds to the start and the parser sees the whole content after the debug
            // read.
            stream.mark(inputSize + 1);
            stream.read(p_dbgBuffer);
            log.debug("Server response: " + new String(p_dbgBuffer));
            stream.reset();
        }
        catch (IllegalStateException e)
        {
            log.warn("Exception while reading entity content", e);
            stream = null;
        }
        catch (IOException e)
        {
            log.warn("IOException while reading entity content", e);
            stream = null;
        }

        return stream;
    }
}
