<?xml version="1.0" encoding="UTF-8"?>
<!-- Merges the SDK's manifest (param sdk) into the host's, as an app build does: the SDK's permissions and
     application components join the host's own; a component both declare takes the host's attributes over the
     SDK's, and the children of both. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:android="http://schemas.android.com/apk/res/android">
    <xsl:param name="sdk"/>
    <xsl:variable name="lib" select="document($sdk)/manifest"/>
    <xsl:variable name="host" select="/manifest/application/*/@android:name"/>
    <xsl:template match="@*|node()">
        <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
    </xsl:template>
    <xsl:template match="/manifest">
        <xsl:copy>
            <xsl:apply-templates select="@*"/>
            <xsl:copy-of select="$lib/*[not(self::application or self::uses-sdk)]"/>
            <xsl:apply-templates select="node()"/>
        </xsl:copy>
    </xsl:template>
    <xsl:template match="/manifest/application">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
            <xsl:copy-of select="$lib/application/*[not(@android:name = $host)]"/>
        </xsl:copy>
    </xsl:template>
    <xsl:template match="/manifest/application/*[@android:name]">
        <xsl:variable name="name" select="@android:name"/>
        <xsl:copy>
            <xsl:copy-of select="$lib/application/*[@android:name = $name]/@*"/>
            <xsl:apply-templates select="@*|node()"/>
            <xsl:copy-of select="$lib/application/*[@android:name = $name]/*"/>
        </xsl:copy>
    </xsl:template>
</xsl:stylesheet>
