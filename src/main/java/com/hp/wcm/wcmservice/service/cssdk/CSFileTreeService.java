package com.hp.wcm.wcmservice.service.cssdk;

import com.melvaza.livesite.model.tree.CSFileTreeBuilder;
import com.melvaza.livesite.web.tree.form.CSFileTreeForm;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * The CSFileTreeService interface
 * 
 * 
 */
public interface CSFileTreeService {
	
	
  /**
   * Build the segments tree
   *
   * @param csFileTreeForm CSFileTreeForm the tree form
   * @return CSFileTreeBuilder the builder
   * @throws IOException 
   * @throws ServletException 
   */
  public CSFileTreeBuilder segments( final CSFileTreeForm csFileTreeForm) 
      throws IOException, ServletException;
  
  
  /**
   * Build the conditions tree
   *
   * @param csFileTreeForm CSFileTreeForm the tree form
   * @return CSFileTreeBuilder the builder 
   * @throws ServletException 
   * @throws IOException 
   */
  public CSFileTreeBuilder conditions(final CSFileTreeForm csFileTreeForm) 
      throws IOException, ServletException;
  
  
  /**
   * Build the actions tree
   *
   * @param csFileTreeForm CSFileTreeForm the tree form
   * @return CSFileTreeBuilder the builder
   * @throws ServletException 
   * @throws IOException 
   */
  public CSFileTreeBuilder actions( 
      final CSFileTreeForm csFileTreeForm) throws IOException, ServletException;
  

}
