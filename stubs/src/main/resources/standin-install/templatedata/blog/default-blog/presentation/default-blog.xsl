<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/">
    <div class="blog">
      <h2><xsl:value-of select="//title"/></h2>
      <div><xsl:value-of select="//body"/></div>
    </div>
  </xsl:template>
</xsl:stylesheet>
