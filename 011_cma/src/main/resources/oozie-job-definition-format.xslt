<?xml version="1.0" encoding="UTF-8"?>
<!-- Formats an Oozie job definition (OozieJobDefinitionProcessor.writeXml): copies every node and
     drops whitespace-only text, so the output is indented anew. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>
  <xsl:strip-space elements="*"/>
  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
