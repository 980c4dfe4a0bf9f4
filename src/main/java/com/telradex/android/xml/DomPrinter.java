/*
 * Renders a DOM node as indented markup text by recursive descent. appendNode handles elements,
 * attributes, text and documents, and appendChildren walks a child list, raising the nesting level
 * by one under each element. Comments, CDATA sections and other node types produce no output, and
 * text is copied as it stands.
 */
package com.telradex.android.xml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomPrinter {

    public static String toPrettyString(Node node) {
        final StringBuilder result;

        // create a new StringBuilder
        result = new StringBuilder();

        appendNode(result, node, 0);

        return result.toString();
    }

    private static void appendNode(StringBuilder builder, Node node, int level) {
        final NamedNodeMap attributes;
        final int length;

        switch (node.getNodeType()) {

            case Node.ELEMENT_NODE: {

                appendIndent(builder, level);
                // Only level 0, the root or a child of a Document, gets no newline before its tag.
                if (level > 0) {
                    builder.append("\n");
                }
                builder.append("<");
                builder.append(node.getNodeName());

                if (node.hasAttributes()) {

                    attributes = node.getAttributes();
                    length = attributes.getLength();

                    for (int i = 0; i < length; i++) {
                        builder.append(" ");
                        // Attributes go through the same switch and come out as name="value", each
                        // after one space.
                        appendNode(builder, attributes.item(i), level);
                    }
                }
                // Any child, even a single text node, yields an open and close tag pair; an
                // element with none is closed in place, as in <br />.
                if (node.hasChildNodes()) {
                    builder.append(">");
                    appendChildren(builder, node, level + 1);
                    builder.append("</");
                    builder.append(node.getNodeName());
                    builder.append(">");
                } else {
                    builder.append(" />");
                }
                break;
            }

            case Node.ATTRIBUTE_NODE: {
                builder.append(node.getNodeName());
                builder.append("=\"");
                builder.append(node.getNodeValue());
                builder.append("\"");
                break;
            }

            // Children of a Document start at level 0, so the document element is printed like a
            // root.
            case Node.DOCUMENT_NODE: {
                appendChildren(builder, node, 0);
                break;
            }

            case Node.TEXT_NODE: {
                builder.append(node.getNodeValue());
                break;
            }

            default:
                break;
        }
    }

    private static void appendChildren(StringBuilder builder, Node node, int level) {
        final NodeList children = node.getChildNodes();
        final int length = children.getLength();

        for (int i = 0; i < length; i++) {
            appendNode(builder, children.item(i), level);
        }
    }

    // generates an indent adding an additional 4 blanks per level
    private static void appendIndent(StringBuilder builder, int level) {
        // Level 3 yields 12 spaces.
        for (int i = 0; i < level; i++) {
            builder.append("    ");
        }
    }
}
