<?xml version="1.0" encoding="UTF-8"?>
<!-- Re-serializes an Oozie job definition: every node is copied unchanged and whitespace-only
     text between elements is dropped, so the serializer's indentation gives one layout for the
     formatted and the processed copy of a definition. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" indent="yes"/>
    <xsl:strip-space elements="*"/>
    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>
</xsl:stylesheet>
