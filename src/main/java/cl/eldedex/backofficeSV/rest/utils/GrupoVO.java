package cl.eldedex.backofficeSV.rest.utils;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for a group. listaGrupos nests further GrupoVO objects, so toString recurses
 * into every child, and a group placed inside its own subtree would recurse without end.
 */
public class GrupoVO implements Serializable {
    private static final long   serialVersionUID = 2965523746186571145L;
    
    private String dn;
    private String cn = null;
    private String nombre = null;
    private String prioridad = null;
    private boolean miembro = false;
    private boolean producto = false;
    private List<GrupoVO> listaGrupos = null;
    private String descripcion = null;
    
    
    /**
     * @return the producto
     */
    public boolean isProducto() {
        return producto;
    }
    /**
     * @param producto the producto to set
     */
    public void setProducto(boolean producto) {
        this.producto = producto;
    }
    /**
     * @return the listaGrupos
     */
    public List<GrupoVO> getListaGrupos() {
        // Returns the stored list itself, so changes the caller makes are seen by this object.
        return listaGrupos;
    }
    /**
     * @param listaGrupos the listaGrupos to set
     */
    public void setListaGrupos(List<GrupoVO> listaGrupos) {
        // Keeps the caller's list as given. Null is accepted, and toString then prints "null".
        this.listaGrupos = listaGrupos;
    }
    /**
     * @return the dn
     */
    public String getDn() {
        return dn;
    }
    /**
     * @param dn the dn to set
     */
    public void setDn(String dn) {
        this.dn = dn;
    }
    /**
     * @return the miembro
     */
    public boolean isMiembro() {
        return miembro;
    }
    /**
     * @param miembro the miembro to set
     */
    public void setMiembro(boolean miembro) {
        this.miembro = miembro;
    }
   
  public String getCn() {
    return this.cn;
  }
  
  public void setCn(String cn) {
    this.cn = cn;
  }
  
  /**
  * @return the nombre
  */
  public String getNombre() {
  	return nombre;
  }
 
  /**
  * @param nombre the nombre to set
  */
  public void setNombre(String nombre) {
  	this.nombre = nombre;
  }
 
  /**
  * @return the prioridad
  */
  public String getPrioridad() {
  	return prioridad;
  }
 
  /**
  * @param prioridad the prioridad to set
  */
  public void setPrioridad(String prioridad) {
  	this.prioridad = prioridad;
  }
 
  
  /**
  * @return the descripcion
  */
  public String getDescripcion() {
  	return descripcion;
  }
  
  /**
  * @param descripcion the descripcion to set
  */
  public void setDescripcion(String descripcion) {
  	this.descripcion = descripcion;
  }
  
  /**
   * Builds the text from every field, including the whole nested listaGrupos.
   */
  @Override
  public String toString() {
  	StringBuilder builder = new StringBuilder();
  	builder.append("GrupoVO [dn=");
    builder.append(dn);
    builder.append(", cn=");
    builder.append(cn);
    builder.append(", nombre=");
    builder.append(nombre);
    builder.append(", prioridad=");
    builder.append(prioridad);
    builder.append(", miembro=");
    builder.append(miembro);
    builder.append(", producto=");
    builder.append(producto);
    builder.append(", listaGrupos=");
    builder.append(listaGrupos);
    builder.append(", descripcion=");
    builder.append(descripcion);
    builder.append("]");
  	return builder.toString();
  }
}
